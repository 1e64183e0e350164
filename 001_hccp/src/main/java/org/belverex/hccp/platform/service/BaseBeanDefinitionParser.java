/*
 * Supplies the shared registration step for the parsers here: a bean definition is registered
 * under an explicit name with optional aliases, then announced as a component when events are
 * enabled.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;

/**
 * BeanDefinitionParser基类
 */
abstract class BaseBeanDefinitionParser extends AbstractBeanDefinitionParser
{
  void registerDefinition(AbstractBeanDefinition definition, ParserContext parserContext,
			String beanName, String[] aliases)
  {

	// Null definitions and nested elements are not registered in the registry at all.
	if (definition != null && !parserContext.isNested())
	{
	  try
	  {
		BeanDefinitionHolder holder = new BeanDefinitionHolder(definition,beanName, aliases);
		this.registerBeanDefinition(holder,parserContext.getRegistry());
		if (shouldFireEvents())
		{
		  BeanComponentDefinition  component = new BeanComponentDefinition(holder);
		  postProcessComponentDefinition(component);
		  parserContext.registerComponent(component);
	    }
      } catch (BeanDefinitionStoreException ex)
	  {
        // A store failure, such as a name the registry refuses, is reported through the reader
        // context against this definition instead of propagating.
        parserContext.getReaderContext().error(ex.getMessage(), definition);
        return;
	  }

	}
  }

}
