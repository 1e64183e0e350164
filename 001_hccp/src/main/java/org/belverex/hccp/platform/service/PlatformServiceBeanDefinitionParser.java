/*
 * Expands one service XML element into up to three bean definitions. These are a
 * ConnectorFactoryBean2 connector, a ProcessServiceFactoryBean service that references that
 * connector by name, and, unless disabled, a ListenerFactoryBean listener on the given address and
 * port. All three names derive from the id attribute. Each definition takes the containing bean's
 * scope when nested and the document's default lazy init.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class PlatformServiceBeanDefinitionParser extends BaseBeanDefinitionParser {

	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		// These attributes are read with getAttribute and not checked for presence, unlike the
		// optional ones copied further down.
		String id = element.getAttribute("id");
        String name = element.getAttribute("name");
        String description = element.getAttribute("description");
        String location = element.getAttribute("location");
        String tag = element.getAttribute("tag");
        
        // proxied defaults to true, and only the value false in any letter case turns it off, so a
        // value such as no leaves it true.
        Boolean proxiedService = Boolean.TRUE;
        if (element.hasAttribute("proxied") && "false".equalsIgnoreCase(element.getAttribute("proxied")))
        	proxiedService = Boolean.FALSE;
        
        // The listener stays enabled unless this attribute equals true, ignoring case.
        boolean disablePlatformMessageListener = false;
        if (element.hasAttribute("disablePlatformMessageListener") && 
        		"true".equalsIgnoreCase(element.getAttribute("disablePlatformMessageListener")))
        	disablePlatformMessageListener = true;
        
        String platformMessageListenerAddress = null;
        String platformMessageListenerPort = null;
        // When the listener is disabled, address and port stay null and are still set as null
        // values on the service bean below.
        if (!disablePlatformMessageListener) {
        	platformMessageListenerAddress = element.getAttribute("platformMessageListenerAddress");
        	platformMessageListenerPort = element.getAttribute("platformMessageListenerPort");
        }
                
        // For id orders the names become service.orders.internal.platformMessageConnector,
        // service.orders and service.orders.internal.platformMessageListener.
        String platformMessageConnectorName = String.format("service.%s.internal.platformMessageConnector", id);
        BeanDefinitionBuilder connectorBuilder = BeanDefinitionBuilder.genericBeanDefinition();
        connectorBuilder.getRawBeanDefinition().setBeanClass(ConnectorFactoryBean2.class);
        connectorBuilder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
        if (parserContext.isNested()) {
            connectorBuilder.setScope(parserContext.getContainingBeanDefinition().getScope());
        }
        if (parserContext.isDefaultLazyInit()) {
            // Default-lazy-init applies to custom bean definitions as well.
            connectorBuilder.setLazyInit(true);
        }
        
        // The connector's connectorName is its own bean name, not a value taken from the XML.
        connectorBuilder.addPropertyValue("connectorName", platformMessageConnectorName);
        AbstractBeanDefinition connectorBean = connectorBuilder.getBeanDefinition();
        registerDefinition(connectorBean, parserContext, platformMessageConnectorName, null);        
        
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
        builder.getRawBeanDefinition().setBeanClass(ProcessServiceFactoryBean.class);
        builder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
        if (parserContext.isNested()) {
            builder.setScope(parserContext.getContainingBeanDefinition().getScope());
        }
        if (parserContext.isDefaultLazyInit()) {
            // Default-lazy-init applies to custom bean definitions as well.
            builder.setLazyInit(true);
        }
        
        builder.addPropertyValue("serviceId", id);
        builder.addPropertyValue("serviceName", name);
        builder.addPropertyValue("serviceDescription", description);
        builder.addPropertyValue("serviceLocation", location);
        builder.addPropertyValue("serviceTag", tag);
        builder.addPropertyValue("platformMessageListenerAddress", platformMessageListenerAddress);
        builder.addPropertyValue("platformMessageListenerPort", platformMessageListenerPort);
        // The service bean receives the disabled flag alongside the possibly null address and
        // port.
        builder.addPropertyValue("platformMessageListenerDisabled", disablePlatformMessageListener);
        builder.addPropertyValue("proxied", proxiedService);
        // Bound by bean name to the connector registered above, so both places must format the
        // same name.
        builder.addPropertyReference("platformMessageConnector", platformMessageConnectorName);
        // pool, multiProducer and worker are copied only when present, and pool becomes poolSize.
        BeanAttributeCopier.copyAttribute(builder, element, "poolSize", "pool");
        BeanAttributeCopier.copyAttribute(builder, element, "multiProducer", "multiProducer");
        BeanAttributeCopier.copyAttribute(builder, element, "worker", "worker");        
        AbstractBeanDefinition beanDefinition = builder.getBeanDefinition();
        registerDefinition(beanDefinition, parserContext, String.format("service.%s", id), null);
        
        if (!disablePlatformMessageListener) {
        	BeanDefinitionBuilder pmlBuilder = BeanDefinitionBuilder.genericBeanDefinition();
        	pmlBuilder.getRawBeanDefinition().setBeanClass(ListenerFactoryBean.class);
        	pmlBuilder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
            if (parserContext.isNested()) {
            	pmlBuilder.setScope(parserContext.getContainingBeanDefinition().getScope());
            }
            if (parserContext.isDefaultLazyInit()) {
                // Default-lazy-init applies to custom bean definitions as well.
            	pmlBuilder.setLazyInit(true);
            }	
            // The listener gets the same address and port values that were passed to the service
            // bean.
            pmlBuilder.addPropertyValue("listeningAddress", platformMessageListenerAddress);
            pmlBuilder.addPropertyValue("listeningPort", platformMessageListenerPort);
            AbstractBeanDefinition pmlBeanDefinition = pmlBuilder.getBeanDefinition();
            registerDefinition(pmlBeanDefinition, parserContext, String.format("service.%s.internal.platformMessageListener", id), null);     	
        }
        // Null is returned because all definitions were registered above under explicit names.
        return null;
	}

}
