/*
 * Copies one XML attribute onto a named bean property only when the attribute is present, so an
 * absent attribute leaves that property unset on the builder.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.w3c.dom.Element;

final class BeanAttributeCopier {

	static void copyAttribute(BeanDefinitionBuilder builder, Element element, String propertyName, String attributeName) {
		if (element.hasAttribute(attributeName))
			builder.addPropertyValue(propertyName, element.getAttribute(attributeName));			
	}
}
