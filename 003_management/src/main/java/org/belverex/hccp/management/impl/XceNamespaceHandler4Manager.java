/*
 * Spring XML namespace handler that parses the "manager" element with RuntimeManagerParser.
 */
package org.belverex.hccp.management.impl;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class XceNamespaceHandler4Manager extends NamespaceHandlerSupport {

    @Override
    public void init()
    {
        registerBeanDefinitionParser("manager", new RuntimeManagerParser());
    }
}
