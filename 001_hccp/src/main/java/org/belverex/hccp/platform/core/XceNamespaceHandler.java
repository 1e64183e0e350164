/*
 * Spring XML namespace handler whose init maps two element names to their bean definition parsers,
 * before parsing begins.
 */
package org.belverex.hccp.platform.core;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class XceNamespaceHandler extends NamespaceHandlerSupport {

    public XceNamespaceHandler() {
    }

    public void init() {
        registerBeanDefinitionParser("elemental-service-client", new ElementalServiceClientParser());
        registerBeanDefinitionParser("hds-fixed", new HealthDetectionFixedParser());
    }
}
