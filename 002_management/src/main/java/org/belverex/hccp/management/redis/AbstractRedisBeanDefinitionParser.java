/*
 * Registration helper shared by the package's XML bean definition parsers. It wraps a finished
 * definition in a holder with a fixed name and aliases, puts it in the parser context's registry,
 * optionally publishes it as a component, and reports registry failures through the reader
 * context. Subclasses call it from parseInternal and then return null.
 */
package org.belverex.hccp.management.redis;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;

abstract class AbstractRedisBeanDefinitionParser extends AbstractBeanDefinitionParser {
	// Registers the definition under the given name, but only for top-level elements.
	void registerTopLevelBeanDefinition(AbstractBeanDefinition beanDefinition, ParserContext parserContext,
			String beanName, String[] aliases) {
		// A null definition or a nested element ends the call without registering anything, so
		// nested elements yield no bean of their own.
		if (beanDefinition == null || parserContext.isNested()) {
			return;
		}
		try {
			BeanDefinitionHolder holder = new BeanDefinitionHolder(beanDefinition, beanName, aliases);
			registerBeanDefinition(holder, parserContext.getRegistry());
			// shouldFireEvents comes from Spring's AbstractBeanDefinitionParser; only when it is
			// true is the component passed through postProcessComponentDefinition and announced to
			// the context.
			if (shouldFireEvents()) {
				BeanComponentDefinition componentDefinition = new BeanComponentDefinition(holder);
				postProcessComponentDefinition(componentDefinition);
				parserContext.registerComponent(componentDefinition);
			}
		} catch (BeanDefinitionStoreException ex) {
			// A store failure is reported through the reader context with the definition as its
			// source, rather than escaping as the original exception.
			parserContext.getReaderContext().error(ex.getMessage(), beanDefinition);
		}
	}
}
