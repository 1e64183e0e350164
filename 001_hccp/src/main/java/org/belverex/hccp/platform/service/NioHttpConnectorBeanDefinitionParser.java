/*
 * Turns one HTTP connector element into a NioHttpConnectorFactory2 bean definition and adds that
 * connector to a manager definition named "autoServiceConnectorManager". Address, port and name
 * are set as raw strings, the message factory is always wired by bean name, and the channel
 * initializer is wired only when it is not blank. The manager is shared with the TCP service
 * connector parser, which uses the same bean name and the same "connectors" map, so HTTP and TCP
 * service connectors end up in one map keyed by each element's "key" attribute.
 */
package org.belverex.hccp.platform.service;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class NioHttpConnectorBeanDefinitionParser extends BaseBeanDefinitionParser {
    @Override
    protected AbstractBeanDefinition parseInternal(final Element element, final ParserContext context) {
        final String connectorName = element.getAttribute("name");
        final String address = element.getAttribute("address");
        final String port = element.getAttribute("port");
        final String connectorKey = element.getAttribute("key");
        final String channelInitializer = element.getAttribute("channelInitializer");
        // With a name of "orders", the connector bean is "nio.http.connector.orders".
        final String connectorBeanName = String.format("nio.http.connector.%s", connectorName);
        final String factoryName = element.getAttribute("messageFactory");
        final BeanDefinitionBuilder beanDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        beanDefinition.getRawBeanDefinition().setBeanClass(NioHttpConnectorFactory2.class);
        beanDefinition.getRawBeanDefinition().setSource(context.extractSource(element));
        if (context.isNested()) {
            beanDefinition.setScope(context.getContainingBeanDefinition().getScope());
        }
        if (context.isDefaultLazyInit()) {
            beanDefinition.setLazyInit(true);
        }
        beanDefinition.addPropertyValue("connectorName", connectorName);
        beanDefinition.addPropertyValue("remoteAddress", address);
        beanDefinition.addPropertyValue("remotePort", port);
        // This reference is added with no check, so the "messageFactory" attribute's value is
        // always used as a bean name.
        beanDefinition.addPropertyReference("messageFactory", factoryName);
        // trimToNull turns both a missing attribute (an empty string) and a blank one such as "  "
        // into null, and in either case no initializer is wired.
        if (StringUtils.trimToNull(channelInitializer) != null) {
            beanDefinition.addPropertyReference("tcpChannelInitializer", channelInitializer);
        }
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "ioThread", "io");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "workThread", "worker");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "poolSize", "pool");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "multiProducer", "multiProducer");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "connectTimeout", "connectTimeout");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "readTimeout", "readTimeout");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "writeTimeout", "writeTimeout");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "maxResponseDataSize", "maxResponseDataSize");
        // The connector is passed to registerDefinition before the manager step, and the manager
        // refers to it only by its bean name.
        this.registerDefinition(beanDefinition.getBeanDefinition(), context, connectorBeanName, null);
        final BeanDefinitionRegistry registry = context.getRegistry();
        // the shared manager is created on first use; later connectors are added to its map
        if (!registry.containsBeanDefinition("autoServiceConnectorManager")) {
            final BeanDefinitionBuilder serviceConnectorManagerBuilder = BeanDefinitionBuilder.genericBeanDefinition();
            serviceConnectorManagerBuilder.getRawBeanDefinition().setBeanClass(ServiceConnectorManagerImpl.class);
            serviceConnectorManagerBuilder.getRawBeanDefinition().setSource(context.extractSource(element));
            if (context.isNested()) {
                serviceConnectorManagerBuilder.setScope(context.getContainingBeanDefinition().getScope());
            }
            if (context.isDefaultLazyInit()) {
                serviceConnectorManagerBuilder.setLazyInit(true);
            }
            // A ManagedMap holds RuntimeBeanReference values that the container resolves into the
            // connector beans when it creates the manager.
            final Map<String, Object> connectorMap = new ManagedMap<>();
            connectorMap.put(connectorKey, new RuntimeBeanReference(connectorBeanName));
            serviceConnectorManagerBuilder.addPropertyValue("connectors", connectorMap);
            this.registerDefinition(serviceConnectorManagerBuilder.getBeanDefinition(), context, "autoServiceConnectorManager", null);
        } else {
            // Whatever definition already has this name is used, even one declared elsewhere, and
            // it is changed in place instead of being replaced.
            final BeanDefinition serviceConnectorManagerDefinition = registry.getBeanDefinition("autoServiceConnectorManager");
            final Object serviceDefinitionMapObject = serviceConnectorManagerDefinition.getPropertyValues().get("connectors");
            // When the existing "connectors" value is not a Map, for example because that
            // definition never set it, this connector is not added to any manager and no error is
            // raised.
            if (serviceDefinitionMapObject instanceof Map) {
                @SuppressWarnings("unchecked")
                final Map<String, Object> serviceDefinitions = (Map<String, Object>) serviceDefinitionMapObject;
                // A second element with the same key replaces the earlier connector reference in
                // the map.
                serviceDefinitions.put(connectorKey, new RuntimeBeanReference(connectorBeanName));
            }
        }
        return null;
    }
}
