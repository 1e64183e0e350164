/*
 * Spring XML namespace handler whose init maps the "agent" element to AgentBeanDefinitionParser.
 */
package org.belverex.hccp.management.redis;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class XceNamespaceHandler4Agent extends NamespaceHandlerSupport
{
	@Override
	public void init()
	{
		registerBeanDefinitionParser( "agent", new AgentBeanDefinitionParser() ) ;
	}
}
