package org.belverex.hccp.management.impl;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;

/**
 * 定义注册
 */
abstract class BeanDefinitionRegistrationParser extends AbstractBeanDefinitionParser {

    /**
     * Register the bean definition unless it is null or nested.
     *
     * @param definition the bean definition
     * @param ctx        the parser ctx
     * @param id         the bean id
     * @param aliases    the bean aliases
     */
    void registerBeanDefinition2(AbstractBeanDefinition definition, ParserContext ctx, String id, String[] aliases) {

        // Null definitions and nested elements are never registered here, and the caller gets no
        // error for them.
        if (definition == null || ctx.isNested()) {
            return;
        }

        try {
            BeanDefinitionHolder holder = new BeanDefinitionHolder(definition, id, aliases);
            registerBeanDefinition(holder, ctx.getRegistry());
            // The component event is fired only when shouldFireEvents() allows it, and the
            // definition is post-processed before it is registered as a component.
            if (shouldFireEvents()) {
                BeanComponentDefinition componentDefinition = new BeanComponentDefinition(holder);
                postProcessComponentDefinition(componentDefinition);
                ctx.registerComponent(componentDefinition);
            }
        } catch (BeanDefinitionStoreException bdse) {
            // Store failures are reported through the reader context instead of being rethrown.
            ctx.getReaderContext().error(bdse.getMessage(), definition);
        }
    }
}
