/*
 * Turns one TCP connector XML element into a MessageProxyConnectorFactory definition named
 * nio.tcp.connector.<name>. It then adds that connector, under the element's key, to the
 * autoConnectorManager definition shared with the FTP connector parser. Whichever connector
 * element is parsed first creates the manager, and later ones append to its stored connectors map.
 * Both definitions take the containing bean's scope when nested and the document's default lazy
 * init.
 */
package org.belverex.hccp.platform.service;

import java.util.Map;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class TcpConnectorBeanDefinitionParser extends BaseBeanDefinitionParser {

	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		String name = element.getAttribute("name");
        String address = element.getAttribute("address");
        String port = element.getAttribute("port");
        String appIdentifyKey = element.getAttribute("key");
        // messageFactory names another bean, wired below as a reference that is resolved when the
        // connector is created.
        String messageFactoryName = element.getAttribute("messageFactory");
        
        // For name gw the bean is nio.tcp.connector.gw, while connectorName gets just gw.
        String connectorName = String.format("nio.tcp.connector.%s", name);
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
        builder.getRawBeanDefinition().setBeanClass(MessageProxyConnectorFactory.class);
        builder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
        if (parserContext.isNested()) {
            builder.setScope(parserContext.getContainingBeanDefinition().getScope());
        }
        if (parserContext.isDefaultLazyInit()) {
            // Default-lazy-init applies to custom bean definitions as well.
            builder.setLazyInit(true);
        }
        
        // Property names differ from the FTP parser: address and port here, versus remoteAddress
        // and remotePort there.
        builder.addPropertyValue("connectorName", name);
        builder.addPropertyValue("address", address);
        builder.addPropertyValue("port", port);
        builder.addPropertyReference("messageFactory", messageFactoryName);
        // io, worker and pool map to ioThread, workThread and poolSize, and unlike the FTP parser
        // there is no connectTimeout.
        BeanAttributeCopier.copyAttribute(builder, element, "ioThread", "io");
        BeanAttributeCopier.copyAttribute(builder, element, "workThread", "worker");
        BeanAttributeCopier.copyAttribute(builder, element, "poolSize", "pool");
        BeanAttributeCopier.copyAttribute(builder, element, "multiProducer", "multiProducer");
        BeanAttributeCopier.copyAttribute(builder, element, "readTimeout", "readTimeout");
        BeanAttributeCopier.copyAttribute(builder, element, "writeTimeout", "writeTimeout");
        
        AbstractBeanDefinition connectorBean = builder.getBeanDefinition();
        registerDefinition(connectorBean, parserContext, connectorName, null);
        
        String connectorManagerName = "autoConnectorManager";
        
        Map<String, Object> connectors = null;
        // Whether this element creates the manager depends on what is already in the registry.
        if (!parserContext.getRegistry().containsBeanDefinition(connectorManagerName)) {

	        BeanDefinitionBuilder smBuilder = BeanDefinitionBuilder.genericBeanDefinition();
	        smBuilder.getRawBeanDefinition().setBeanClass(SimpleConnectorManager.class);
	        smBuilder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
	        if (parserContext.isNested()) {
	        	smBuilder.setScope(parserContext.getContainingBeanDefinition().getScope());
	        }
	        if (parserContext.isDefaultLazyInit()) {
	            // Default-lazy-init applies to custom bean definitions as well.
	        	smBuilder.setLazyInit(true);
	        }
	        
	        connectors = new ManagedMap<>();
	        // The entry is a by-name reference, so the connector bean is resolved only when the
	        // manager is built.
	        connectors.put(appIdentifyKey, new RuntimeBeanReference(connectorName));
	        smBuilder.addPropertyValue("connectors", connectors);           
	        AbstractBeanDefinition connectorManager = smBuilder.getBeanDefinition();
	        registerDefinition(connectorManager, parserContext, connectorManagerName, null);
        } else {
        	BeanDefinition connectorManager = parserContext.getRegistry().getBeanDefinition(connectorManagerName);
        	Object obj = connectorManager.getPropertyValues().get("connectors");
        	// The stored map is mutated in place. If it is absent or not a Map, the connector is
        	// registered but left out of the manager, and an equal key replaces the earlier entry.
        	if (obj instanceof Map) {
        		connectors = (Map<String, Object>)obj;

        		connectors.put(appIdentifyKey, new RuntimeBeanReference(connectorName));
        	}
        }
        
        // Null is returned because every definition was registered above.
        return null;
	}
}
