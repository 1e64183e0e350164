/*
 * Spring XML namespace handler that parses the "agent" element with ManagedServiceAgentParser.
 */
package org.belverex.hccp.management.impl;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class XceNamespaceHandler4Agent extends NamespaceHandlerSupport {

    @Override
    public void init()
    {
        registerBeanDefinitionParser("agent", new ManagedServiceAgentParser());
    }
}
