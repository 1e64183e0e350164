/*
 * Turns one FTP connector XML element into a bean definition for FtpProxyConnectorFactory. It then
 * files that connector, keyed by the element's key attribute, in a shared connector manager
 * definition named autoConnectorManager. The first connector element parsed, FTP or TCP, creates
 * the manager with a one-entry map, and later ones add to the map already stored in the registry.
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

final class FtpConnectorBeanDefinitionParser extends BaseBeanDefinitionParser {

	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		// Name, address, port and key are read unconditionally, so a missing attribute is not
		// rejected here; the optional tuning attributes below are copied only when present.
		String name = element.getAttribute("name");
        String address = element.getAttribute("address");
        String port = element.getAttribute("port");
        String appIdentifyKey = element.getAttribute("key");
        
        // For name ftp1 the connector is registered as proxied.ftp.connector.ftp1, while its
        // connectorName property carries just ftp1.
        String connectorName = String.format("proxied.ftp.connector.%s", name);
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
        builder.getRawBeanDefinition().setBeanClass(FtpProxyConnectorFactory.class);
        builder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
        if (parserContext.isNested()) {
            builder.setScope(parserContext.getContainingBeanDefinition().getScope());
        }
        if (parserContext.isDefaultLazyInit()) {
            // Default-lazy-init applies to custom bean definitions as well.
            builder.setLazyInit(true);
        }
        
        builder.addPropertyValue("connectorName", name);
        builder.addPropertyValue("remoteAddress", address);
        builder.addPropertyValue("remotePort", port);
        // XML names differ from property names here: io, worker and pool map to ioThread,
        // workThread and poolSize.
        BeanAttributeCopier.copyAttribute(builder, element, "ioThread", "io");
        BeanAttributeCopier.copyAttribute(builder, element, "workThread", "worker");
        BeanAttributeCopier.copyAttribute(builder, element, "poolSize", "pool");
        BeanAttributeCopier.copyAttribute(builder, element, "multiProducer", "multiProducer");
        BeanAttributeCopier.copyAttribute(builder, element, "connectTimeout", "connectTimeout");
        BeanAttributeCopier.copyAttribute(builder, element, "readTimeout", "readTimeout");
        BeanAttributeCopier.copyAttribute(builder, element, "writeTimeout", "writeTimeout");
        
        AbstractBeanDefinition connectorBean = builder.getBeanDefinition();
        registerDefinition(connectorBean, parserContext, connectorName, null);
        
        String connectorManagerName = "autoConnectorManager";
        Map<String, Object> connectors = null;
        // Whether this element creates the manager or joins it depends on what is already in the
        // registry, not on a local flag.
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
	        // The map holds a by-name reference that is resolved when the manager is instantiated,
	        // so the connector bean need not exist yet.
	        connectors.put(appIdentifyKey, new RuntimeBeanReference(connectorName));
	        smBuilder.addPropertyValue("connectors", connectors);          
	        AbstractBeanDefinition connectorManager = smBuilder.getBeanDefinition();
	        registerDefinition(connectorManager, parserContext, connectorManagerName, null);
        } else {
        	BeanDefinition connectorManager = parserContext.getRegistry().getBeanDefinition(connectorManagerName);
        	Object obj = connectorManager.getPropertyValues().get("connectors");
        	// The stored map is changed in place. If the property is missing or not a Map, the
        	// connector stays registered but is not added, and a repeated key replaces the earlier
        	// connector.
        	if (obj instanceof Map) {
        		connectors = (Map<String, Object>)obj;

        		connectors.put(appIdentifyKey, new RuntimeBeanReference(connectorName));
        	}
        }               
        // Null is returned because every definition was registered above under its own name.
        return null;
	}

}
