/*
 * Builds a bean definition of class c from an XML element, setting its redisHost and redisPort
 * properties from the element's host and port attributes. It registers the definition under the
 * fixed name hccp.management.managedServiceAgent through the inherited helper.
 */
package org.belverex.hccp.management.redis;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class ManagedServiceAgentBeanDefinitionParser extends AbstractRedisBeanDefinitionParser {

	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		// DOM getAttribute gives an empty string for an absent attribute; the port stays a string
		// and Spring converts it to the property's type when the bean is built.
		String redisHost = element.getAttribute("host");
		String redisPort = element.getAttribute("port");

		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
		builder.getRawBeanDefinition().setBeanClass(c.class);
		builder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
		// A nested element takes the scope of the bean that contains it.
		if (parserContext.isNested()) {
			builder.setScope(parserContext.getContainingBeanDefinition().getScope());
		}

		// Follows the document's default-lazy-init setting, so the bean is only created on first
		// use when that default is on.
		if (parserContext.isDefaultLazyInit()) {
			builder.setLazyInit(true);
		}

		builder.addPropertyValue("redisHost", redisHost);
		builder.addPropertyValue("redisPort", redisPort);

		// the definition is registered here, so nothing is handed back
		this.registerTopLevelBeanDefinition(builder.getBeanDefinition(), parserContext,
				"hccp.management.managedServiceAgent", null);
		// Spring's parse only registers a non-null result, so returning null means the bean is
		// registered once, under the fixed name.
		return null;
	}
}
