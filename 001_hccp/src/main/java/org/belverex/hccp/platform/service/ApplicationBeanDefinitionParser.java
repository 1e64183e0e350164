/*
 * Turns an application XML element into an eagerly created ApplicationDefinition bean carrying its
 * id and name attributes, registered under the fixed bean name application.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * 应用BeanParser
 */
final class ApplicationBeanDefinitionParser extends BaseBeanDefinitionParser
{

	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext)
	{
		String id = element.getAttribute("id");
		String name = element.getAttribute("name");
		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
		builder.getRawBeanDefinition().setBeanClass(ApplicationDefinition.class);
		builder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
		
		// A nested element inherits the enclosing bean's scope; a top-level one is a singleton.
		if (parserContext.isNested())
		{
			builder.setScope(parserContext.getContainingBeanDefinition().getScope());			
		}
		else
		{
			builder.setScope(BeanDefinition.SCOPE_SINGLETON);
		} 
		
		builder.setLazyInit(false);
		
		builder.addPropertyValue("id", id);
		builder.addPropertyValue("name", name);

		registerDefinition(builder.getBeanDefinition(),parserContext,"application",null);
		// Returning null leaves registration to registerDefinition, which skips nested elements.
		return null;
	}
}
