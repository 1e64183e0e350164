/*
 * Parses a service element into a ServiceFactoryBean definition registered as service.<id>. Unless
 * the platform message listener is disabled, it also registers a ListenerFactoryBean definition
 * named service.<id>.platformMessageListener that listens on the address and port given on the
 * element. Both definitions copy the enclosing scope and default lazy-init, and null is returned
 * because registration happens here.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class ServiceBeanDefinitionParser extends BaseBeanDefinitionParser {

	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		// The id, name, description, location and tag are stored as read, and each is empty when
		// its attribute is absent.
		String serviceId = element.getAttribute("id");
		String serviceName = element.getAttribute("name");
		String serviceDescription = element.getAttribute("description");
		String serviceLocation = element.getAttribute("location");
		String serviceTag = element.getAttribute("tag");
		boolean disablePlatformMessageListener = false;
		// Only a case-insensitive "true" disables the listener: "TRUE" does, while "yes", any
		// other value or a missing attribute leaves it enabled.
		if (element.hasAttribute("disablePlatformMessageListener") && "true"
				.equalsIgnoreCase(element.getAttribute("disablePlatformMessageListener"))) {
			disablePlatformMessageListener = true;
		}
		String transactionBuilder = element.getAttribute("transactionBuilder");
		String platformMessageListenerAddress = null;
		String platformMessageListenerPort = null;
		// When the listener is disabled, address and port stay null and are passed to the service
		// bean as null property values.
		if (!disablePlatformMessageListener) {
			platformMessageListenerAddress = element.getAttribute("platformMessageListenerAddress");
			platformMessageListenerPort = element.getAttribute("platformMessageListenerPort");
		}
		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
		AbstractBeanDefinition beanDefinition = builder.getRawBeanDefinition();
		beanDefinition.setBeanClass(ServiceFactoryBean.class);
		beanDefinition.setSource(parserContext.extractSource(element));
		if (parserContext.isNested()) {
			// Inner bean definition must receive same scope as containing bean.
			builder.setScope(parserContext.getContainingBeanDefinition().getScope());
		}
		if (parserContext.isDefaultLazyInit()) {
			// Default-lazy-init applies to custom bean definitions as well.
			builder.setLazyInit(true);
		}
		builder.addPropertyValue("serviceId", serviceId);
		builder.addPropertyValue("serviceName", serviceName);
		builder.addPropertyValue("serviceDescription", serviceDescription);
		builder.addPropertyValue("serviceLocation", serviceLocation);
		builder.addPropertyValue("serviceTag", serviceTag);
		builder.addPropertyValue("platformMessageListenerAddress", platformMessageListenerAddress);
		builder.addPropertyValue("platformMessageListenerPort", platformMessageListenerPort);
		builder.addPropertyValue("platformMessageListenerDisabled", disablePlatformMessageListener);
		// This reference is added unconditionally, so the element must name a transactionBuilder
		// bean.
		builder.addPropertyReference("transactionBuilder", transactionBuilder);
		BeanAttributeCopier.copyAttribute(builder, element, "poolSize", "pool");
		BeanAttributeCopier.copyAttribute(builder, element, "multiProducer", "multiProducer");
		// Unlike in the connector parsers, this property and its attribute are both called worker.
		BeanAttributeCopier.copyAttribute(builder, element, "worker", "worker");
		// Example: id "order" gives service.order here and service.order.platformMessageListener
		// for the listener.
		String beanName = String.format("service.%s", serviceId);
		this.registerDefinition(builder.getBeanDefinition(), parserContext, beanName, null);
		if (!disablePlatformMessageListener) {
			// 需要构建默认的listener
			BeanDefinitionBuilder platformListenerBuilder = BeanDefinitionBuilder.genericBeanDefinition();
			beanDefinition = platformListenerBuilder.getRawBeanDefinition();
			beanDefinition.setBeanClass(ListenerFactoryBean.class);
			beanDefinition.setSource(parserContext.extractSource(element));
			if (parserContext.isNested()) {
				// Inner bean definition must receive same scope as containing
				// bean.
				platformListenerBuilder.setScope(parserContext.getContainingBeanDefinition().getScope());
			}
			if (parserContext.isDefaultLazyInit()) {
				// Default-lazy-init applies to custom bean definitions as well.
				platformListenerBuilder.setLazyInit(true);
			}
			// The listener receives the same address and port strings that were set on the service
			// bean.
			platformListenerBuilder.addPropertyValue("listeningAddress", platformMessageListenerAddress);
			platformListenerBuilder.addPropertyValue("listeningPort", platformMessageListenerPort);
			beanName = String.format("service.%s.platformMessageListener", serviceId);
			this.registerDefinition(platformListenerBuilder.getBeanDefinition(), parserContext, beanName, null);
		}
		return null;
	}
}
