/*
 * Builds a bean definition for HealthDetectionServiceFixedFactory from the element's
 * listening-address, listening-port, token and reply attributes, and registers it under a fixed
 * id.
 */
package org.belverex.hccp.platform.core;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class HealthDetectionFixedParser extends BeanDefinitionParserBase {
  @Override
  protected AbstractBeanDefinition parseInternal(Element elem, ParserContext context) {
    final String serviceAddress = elem.getAttribute("listening-address");
    // The port is passed on as the raw attribute string. Any conversion happens only when Spring
    // populates the factory bean.
    final String servicePort = elem.getAttribute("listening-port");
    final String serviceToken = elem.getAttribute("token");
    final String serviceReply = elem.getAttribute("reply");

    final BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
    builder.getRawBeanDefinition().setBeanClass(HealthDetectionServiceFixedFactory.class);
    builder.getRawBeanDefinition().setSource(context.extractSource(elem));

    // When nested, the definition takes the enclosing bean's scope. When the context defaults to
    // lazy init, this bean is lazy too.
    if (context.isNested()) {
      builder.setScope(context.getContainingBeanDefinition().getScope());
    }

    if (context.isDefaultLazyInit()) {
      builder.setLazyInit(true);
    }

    builder.addPropertyValue("address", serviceAddress);
    builder.addPropertyValue("port", servicePort);
    builder.addPropertyValue("token", serviceToken);
    builder.addPropertyValue("reply", serviceReply);

    this.registerParsedDefinition(builder.getBeanDefinition(), context,
        "hccp.platform.core.healthDetectionService.fixed", null);
    // Registration is left to registerParsedDefinition, and returning null stops the base parser
    // from repeating it.
    return null;
  }
}
