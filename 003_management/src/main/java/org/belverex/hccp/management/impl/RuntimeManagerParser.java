/*
 * Maps an XML element to a bean definition for RuntimeManagerFactory, copying the "endpoints"
 * attribute into its endpoints property. The bean is registered under the fixed id
 * "hccp.management.runtimeManager" through registerBeanDefinition2, so a nested element builds a
 * definition that is never registered.
 */
package org.belverex.hccp.management.impl;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class RuntimeManagerParser extends BeanDefinitionRegistrationParser {
    @Override
    protected AbstractBeanDefinition parseInternal(Element element, ParserContext context) {
        String endpoints = element.getAttribute("endpoints");

        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
        builder.getRawBeanDefinition().setBeanClass(RuntimeManagerFactory.class);
        builder.getRawBeanDefinition().setSource(context.extractSource(element));

        // The scope copied from the containing bean has no effect on registration, because
        // registerBeanDefinition2 returns early for nested contexts.
        if (context.isNested()) {
            builder.setScope(context.getContainingBeanDefinition().getScope());
        }

        if (context.isDefaultLazyInit()) {
            builder.setLazyInit(true);
        }

        builder.addPropertyValue("endpoints", endpoints);

        registerBeanDefinition2(builder.getBeanDefinition(), context, "hccp.management.runtimeManager", null);
        return null;
    }
}
