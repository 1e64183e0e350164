/*
 * Spring XML namespace handler whose init maps the "manager" element to
 * ManagerBeanDefinitionParser.
 */
package org.belverex.hccp.management.redis;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class XceNamespaceHandler4Manager extends NamespaceHandlerSupport
{
	@Override
	public void init()
	{
		registerBeanDefinitionParser( "manager", new ManagerBeanDefinitionParser() ) ;
	}
}
