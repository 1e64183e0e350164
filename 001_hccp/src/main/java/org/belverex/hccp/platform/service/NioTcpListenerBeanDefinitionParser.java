/*
 * Turns one TCP listener element into a ListenerFactoryBean2 bean definition that carries the
 * element's id, name, address and port and refers to a channel initializer bean. Unlike the
 * connector parsers, it registers nothing but the listener and updates no shared manager.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class NioTcpListenerBeanDefinitionParser extends BaseBeanDefinitionParser {
    @Override
    protected AbstractBeanDefinition parseInternal(final Element element, final ParserContext context) {
        final String listeningPointId = element.getAttribute("id");
        final String listeningPointName = element.getAttribute("name");
        final String listeningAddress = element.getAttribute("address");
        final String listeningPort = element.getAttribute("port");
        final String channelInitializer = element.getAttribute("channelInitializer");
        // The bean name is built from the "id" attribute, not "name", so an id of "main" gives
        // "nio.tcp.listener.main".
        final String listeningPointBeanName = String.format("nio.tcp.listener.%s", listeningPointId);
        final BeanDefinitionBuilder beanDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        beanDefinition.getRawBeanDefinition().setBeanClass(ListenerFactoryBean2.class);
        beanDefinition.getRawBeanDefinition().setSource(context.extractSource(element));
        if (context.isNested()) {
            beanDefinition.setScope(context.getContainingBeanDefinition().getScope());
        }
        if (context.isDefaultLazyInit()) {
            beanDefinition.setLazyInit(true);
        }
        beanDefinition.addPropertyValue("listenerId", listeningPointId);
        beanDefinition.addPropertyValue("listenerName", listeningPointName);
        // Port and address are set as the raw attribute strings, and converting them to the
        // property types is left to the container.
        beanDefinition.addPropertyValue("listeningPort", listeningPort);
        beanDefinition.addPropertyValue("listeningAddress", listeningAddress);
        // The initializer is wired by bean name with no blank check.
        beanDefinition.addPropertyReference("channelInitializer", channelInitializer);
        this.registerDefinition(beanDefinition.getBeanDefinition(), context, listeningPointBeanName, null);
        return null;
    }
}
