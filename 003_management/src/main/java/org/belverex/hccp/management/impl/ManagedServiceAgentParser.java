/*
 * Turns an XML element into a Spring bean definition for ManagedServiceAgentFactoryFactory,
 * passing the element's "endpoints" attribute as the endpoints property. The definition is
 * registered under the fixed id "hccp.management.managedServiceAgent" through
 * registerBeanDefinition2, which skips registration when the element is nested.
 */
package org.belverex.hccp.management.impl;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * 被管理的服务代理
 */
final class ManagedServiceAgentParser extends BeanDefinitionRegistrationParser {
    @Override
    protected AbstractBeanDefinition parseInternal(Element element, ParserContext context) {
        String endpoints = element.getAttribute("endpoints");

        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
        builder.getRawBeanDefinition().setBeanClass(ManagedServiceAgentFactoryFactory.class);
        builder.getRawBeanDefinition().setSource(context.extractSource(element));

        if (context.isNested()) {
            builder.setScope(context.getContainingBeanDefinition().getScope());
        }

        if (context.isDefaultLazyInit()) {
            builder.setLazyInit(true);
        }

        builder.addPropertyValue("endpoints", endpoints);

        registerBeanDefinition2(builder.getBeanDefinition(), context, "hccp.management.managedServiceAgent", null);
        // Returning null means the base parse() registers nothing itself; registration was already
        // done above with the fixed id.
        return null;
    }
}
