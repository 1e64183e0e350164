/*
 * Parses a configured HTTP connector element into an HttpConnectorFactory bean definition
 * registered as nio.http.connector.<name>. It then records that bean under the element's key
 * attribute in a single shared autoConnectorManager definition of SimpleConnectorManager. The
 * first such element creates the manager with a one-entry connectors map. Each later element adds
 * its entry to the map already stored in that definition, so every connector parsed into the same
 * registry ends up in one manager. The method registers both definitions itself and returns null.
 */
package org.belverex.hccp.platform.service;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * 可配置HTTP连接器的配置解析器
 */
final class ConfiguredHttpConnectorParser extends BaseBeanDefinitionParser {

	/**
	 * Needed for the cast of the stored connectors value to a Map in the else branch.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		// DOM getAttribute returns an empty string, not null, for an absent attribute, so every
		// value read here is non-null.
		String connectorName = element.getAttribute("name");
		String autoConnectorKey = element.getAttribute("key");
		String tcpChannelInitializer = element.getAttribute("channelInitializer");
		// Example: name "billing" gives the bean name nio.http.connector.billing; the NIO
		// connector parser builds its names with the same pattern.
		String beanName = String.format("nio.http.connector.%s", connectorName);
		String responseParser = element.getAttribute("responseParser");
		String configurationPath = element.getAttribute("configuration-path");
		String configurationCode = element.getAttribute("configuration-code");
		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
		AbstractBeanDefinition beanDefinition = builder.getRawBeanDefinition();
		beanDefinition.setBeanClass(HttpConnectorFactory.class);
		beanDefinition.setSource(parserContext.extractSource(element));
		if (parserContext.isNested()) {
			// Inner bean definition must receive same scope as containing bean.
			builder.setScope(parserContext.getContainingBeanDefinition().getScope());
		}
		if (parserContext.isDefaultLazyInit()) {
			// Default-lazy-init applies to custom bean definitions as well.
			builder.setLazyInit(true);
		}
		builder.addPropertyValue("connectorName", connectorName);
		// The reference is added only for non-blank text, so an absent or blank attribute leaves
		// the property unset instead of pointing at a bean with an empty name.
		if (StringUtils.trimToNull(responseParser) != null) {
			builder.addPropertyReference("httpPrimaryResponseParser", responseParser);
		}
		builder.addPropertyValue("configurationPath", configurationPath);
		builder.addPropertyValue("configurationCode", configurationCode);
		if (StringUtils.trimToNull(tcpChannelInitializer) != null) {
			builder.addPropertyReference("tcpChannelInitializer", tcpChannelInitializer);
		}
		// Each call pairs a bean property with an XML attribute, and for the thread and pool
		// settings the two names differ (ioThread/io, workThread/worker, poolSize/pool).
		BeanAttributeCopier.copyAttribute(builder, element, "ioThread", "io");
		BeanAttributeCopier.copyAttribute(builder, element, "workThread", "worker");
		BeanAttributeCopier.copyAttribute(builder, element, "poolSize", "pool");
		BeanAttributeCopier.copyAttribute(builder, element, "multiProducer", "multiProducer");
		BeanAttributeCopier.copyAttribute(builder, element, "connectTimeout", "connectTimeout");
		BeanAttributeCopier.copyAttribute(builder, element, "readTimeout", "readTimeout");
		BeanAttributeCopier.copyAttribute(builder, element, "writeTimeout", "writeTimeout");
		BeanAttributeCopier.copyAttribute(builder, element, "maxResponseDataSize", "maxResponseDataSize");
		// 注册bean
		this.registerDefinition(builder.getBeanDefinition(), parserContext, beanName, null);
		// Only the first connector element parsed into this registry creates the manager; its
		// connectors map starts with just this element's key.
		if (!parserContext.getRegistry().containsBeanDefinition("autoConnectorManager")) {
			BeanDefinitionBuilder managerBuilder = BeanDefinitionBuilder.genericBeanDefinition();
			beanDefinition = managerBuilder.getRawBeanDefinition();
			beanDefinition.setBeanClass(SimpleConnectorManager.class);
			beanDefinition.setSource(parserContext.extractSource(element));
			if (parserContext.isNested()) {
				// Inner bean definition must receive same scope as containing
				// bean.
				managerBuilder.setScope(parserContext.getContainingBeanDefinition().getScope());
			}
			if (parserContext.isDefaultLazyInit()) {
				// Default-lazy-init applies to custom bean definitions as well.
				managerBuilder.setLazyInit(true);
			}
			// A ManagedMap lets Spring resolve the RuntimeBeanReference values to the connector
			// beans when the manager bean is created.
			ManagedMap<Object, RuntimeBeanReference> connectors = new ManagedMap<>();
			connectors.put(autoConnectorKey, new RuntimeBeanReference(beanName));
			managerBuilder.addPropertyValue("connectors", connectors);
			this.registerDefinition(managerBuilder.getBeanDefinition(), parserContext, "autoConnectorManager", null);
		} else {
			// 这里需要修订原来的Bean定义
			BeanDefinition beanDefinition2 = parserContext.getRegistry().getBeanDefinition("autoConnectorManager");
			// The map is changed in place inside the registered definition, so no re-registration
			// is needed. A repeated key replaces the earlier connector, and a value that is not a
			// Map means the new connector is not added.
			Object connectors = beanDefinition2.getPropertyValues().get("connectors");
			if (connectors instanceof Map) {
				Map<Object, RuntimeBeanReference> connectorMap = (Map<Object, RuntimeBeanReference>) connectors;
				connectorMap.put(autoConnectorKey, new RuntimeBeanReference(beanName));
			}
		}
		return null;
	}
}
