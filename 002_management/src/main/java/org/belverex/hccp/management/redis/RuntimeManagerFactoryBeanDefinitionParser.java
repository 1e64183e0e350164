/*
 * Builds a bean definition of class RuntimeManagerFactory from an XML element, setting its
 * redisHost and redisPort properties from the element's host and port attributes. It registers the
 * definition through the inherited helper under the fixed name
 * hccp.management.managedServiceAgent. Nested elements follow the containing bean's scope, and the
 * document's default-lazy-init setting is honoured.
 */
package org.belverex.hccp.management.redis;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class RuntimeManagerFactoryBeanDefinitionParser extends AbstractRedisBeanDefinitionParser {

	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		// Absent attributes come back from DOM as empty strings; the port is passed on as a string
		// for Spring to convert.
		String redisHost = element.getAttribute("host");
		String redisPort = element.getAttribute("port");
		
		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
		builder.getRawBeanDefinition().setBeanClass(RuntimeManagerFactory.class);
		builder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
		if (parserContext.isNested()) {
			builder.setScope(parserContext.getContainingBeanDefinition().getScope());
		}

		if (parserContext.isDefaultLazyInit()) {
			builder.setLazyInit(true);
		}
		
		builder.addPropertyValue("redisHost", redisHost);
		builder.addPropertyValue("redisPort", redisPort);

		// the definition is registered here, so nothing is handed back
		this.registerTopLevelBeanDefinition(builder.getBeanDefinition(), parserContext,
				"hccp.management.managedServiceAgent", null);
		// Returning null keeps Spring's parse from registering the definition a second time under
		// an id taken from the element.
		return null;
	}

	
}
