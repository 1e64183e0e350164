/*
 * Turns one TCP listener XML element into a TcpListenerFactoryBean definition. The listener uses
 * the port attribute and the named message factory bean, and optionally takes an address and
 * thread counts.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class TcpListenerBeanDefinitionParser extends BaseBeanDefinitionParser {

	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		String listeningPort = element.getAttribute("port");
        String messageFactoryName = element.getAttribute("messageFactory");
        
        // The name is fixed at nio.tcp.listener.proxyTcpListener whatever the element says, so
        // every listener element targets the same bean name.
        String platformMessageListenerName = String.format("nio.tcp.listener.%s", "proxyTcpListener");
        BeanDefinitionBuilder pmlBuilder = BeanDefinitionBuilder.genericBeanDefinition();
        pmlBuilder.getRawBeanDefinition().setBeanClass(TcpListenerFactoryBean.class);
        pmlBuilder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
        if (parserContext.isNested()) {
            pmlBuilder.setScope(parserContext.getContainingBeanDefinition().getScope());
        }
        if (parserContext.isDefaultLazyInit()) {
            // Default-lazy-init applies to custom bean definitions as well.
        	pmlBuilder.setLazyInit(true);
        }	
        
        // port is read unconditionally. address, listening-thread and io-thread are copied only
        // when present, with the hyphenated XML names becoming camel-case properties.
        pmlBuilder.addPropertyValue("listeningPort", listeningPort);
        pmlBuilder.addPropertyReference("messageFactory", messageFactoryName);
        BeanAttributeCopier.copyAttribute(pmlBuilder, element, "listeningAddress", "address");
        BeanAttributeCopier.copyAttribute(pmlBuilder, element, "listeningThreadCount", "listening-thread");
        BeanAttributeCopier.copyAttribute(pmlBuilder, element, "ioThreadCount", "io-thread");
        AbstractBeanDefinition pmlBeanDefinition = pmlBuilder.getBeanDefinition();
        registerDefinition(pmlBeanDefinition, parserContext, platformMessageListenerName, null);
        
        // Null is returned since the definition was registered above.
        return null;
	}
}
