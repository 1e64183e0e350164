/*
 * Parses a JMS listener XML element into two bean definitions: an asynchronous listener named
 * jms.listener.async.<id> and a DefaultMessageListenerContainer named <id>.container that
 * references it together with the connection factory and destination. For id orders these become
 * jms.listener.async.orders and orders.container.
 */
package org.belverex.hccp.platform.service;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.w3c.dom.Element;

/**
 * JMS Listener 独立线程获取架构BeanParser
 */
final class JmsListenerBeanDefinitionParser extends BaseBeanDefinitionParser
{
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext)
	{
		String id = element.getAttribute("id");
		String name=element.getAttribute("name");
		String listenerBeanName=String.format( "jms.listener.async.%s",id);
		String containerBeanName=String.format("%s.container",id);
		String jmsConnectionFactory=element.getAttribute("jmsConnectionFactory");
		String jmsDestination=element.getAttribute("jmsDestination");
		// Blank or missing optional attributes become null through trimToNull, so the property is
		// left unset instead of set to an empty value.
		String textMessageEncoding=StringUtils.trimToNull(element.getAttribute("textMessageEncoding"));
		String messageFactory=element.getAttribute("messageFactory");
		String exceptionHandler=StringUtils.trimToNull(element.getAttribute("exceptionHandler"));
		
		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
		builder.getRawBeanDefinition().setBeanClass(JMSMessageListenerContainerFactory4Asynchronous.class);
		builder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
		
		// Nested elements take the enclosing bean's scope; otherwise the builder's default scope
		// applies.
		if (parserContext.isNested())
		{ builder.setScope(parserContext.getContainingBeanDefinition().getScope());
		}  
		
		// Lazy creation follows the document's default-lazy-init setting; otherwise the builder's
		// eager default is kept.
		if (parserContext.isDefaultLazyInit())
		{ builder.setLazyInit(true); //使用default-lazy-init
		}	
		
		builder.addPropertyValue("listenerId",id);
		builder.addPropertyValue("listenerName",name);
		if (textMessageEncoding!=null)
			builder.addPropertyValue("textMessageEncoding",textMessageEncoding);
		// The destination and message factory are added as bean references without any check, so
		// the named beans must exist.
		builder.addPropertyReference("jmsDestination",jmsDestination);
		builder.addPropertyReference("messageFactory", messageFactory);
		if (exceptionHandler!=null)
		{ builder.addPropertyReference("exceptionHandler",exceptionHandler);
		}

		// The listener is registered before the container that refers to it by name.
		registerDefinition(builder.getBeanDefinition(),parserContext,listenerBeanName,null);
		
		builder = BeanDefinitionBuilder.genericBeanDefinition();
		builder.getRawBeanDefinition().setBeanClass(DefaultMessageListenerContainer.class);
		builder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
		
		if (parserContext.isNested())
		{ builder.setScope(parserContext.getContainingBeanDefinition().getScope());
		} 
		
		if (parserContext.isDefaultLazyInit())
		{ builder.setLazyInit(true); //使用default-lazy-init
		}

		builder.addPropertyReference("connectionFactory",jmsConnectionFactory);
		builder.addPropertyReference("destination", jmsDestination);
		// Wires the listener by bean name, so both definitions must use the same listenerBeanName.
		builder.addPropertyReference("messageListener",listenerBeanName);
		// 服务初始化(环形缓冲区)之后由容器启动，见ServiceContainer2
		builder.addPropertyValue("autoStartup",false);
		registerDefinition(builder.getBeanDefinition(),parserContext,containerBeanName,null);
		
		return null;
	}
}
