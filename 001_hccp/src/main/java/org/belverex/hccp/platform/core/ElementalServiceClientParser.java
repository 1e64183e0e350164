/*
 * Turns an XML element into a bean definition for ElementalServiceClientFactory that carries the
 * element's endpoints attribute, and registers it under a fixed id.
 */
package org.belverex.hccp.platform.core;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class ElementalServiceClientParser extends BeanDefinitionParserBase {
  @Override
  protected AbstractBeanDefinition parseInternal(Element elem, ParserContext context) {
    // getAttribute yields an empty string when the attribute is absent, so the property is then
    // empty rather than null.
    final String endpoints = elem.getAttribute("endpoints");
    final BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
    builder.getRawBeanDefinition().setBeanClass(ElementalServiceClientFactory.class);
    builder.getRawBeanDefinition().setSource(context.extractSource(elem));

    if (context.isNested()) {
      builder.setScope(context.getContainingBeanDefinition().getScope());
    }

    if (context.isDefaultLazyInit()) {
      builder.setLazyInit(true);
    }

    builder.addPropertyValue("endpoints", endpoints);

    this.registerParsedDefinition(builder.getBeanDefinition(), context,
        "hccp.platform.core.elementalServiceClient", null);
    // Returning null keeps AbstractBeanDefinitionParser.parse from registering the definition a
    // second time.
    return null;
  }
}
