/*
 * Turns one TCP service connector element into a NioTcpConnectorFactory2 bean definition and adds
 * that connector to the shared "autoServiceConnectorManager" definition. That manager and its
 * "connectors" map are also filled by the HTTP connector parser, so service connectors of both
 * kinds share one set of keys. Address, port and name are set as raw strings, and the channel
 * initializer is always wired by bean name. The first element that is parsed creates the manager
 * with a one-entry map, and each later element adds to that map.
 */
package org.belverex.hccp.platform.service;

import java.util.Map;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class NioTcpServiceConnectorBeanDefinitionParser extends BaseBeanDefinitionParser {
    @Override
    protected AbstractBeanDefinition parseInternal(final Element element, final ParserContext context) {
        final String connectorName = element.getAttribute("name");
        final String address = element.getAttribute("address");
        final String port = element.getAttribute("port");
        final String connectorKey = element.getAttribute("key");
        final String channelInitializer = element.getAttribute("channelInitializer");
        // The bean names use their own "nio.tcp.service.connector." prefix, so a name of "billing"
        // gives "nio.tcp.service.connector.billing" and does not clash with plain TCP connectors.
        final String connectorBeanName = String.format("nio.tcp.service.connector.%s", connectorName);
        final BeanDefinitionBuilder beanDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        beanDefinition.getRawBeanDefinition().setBeanClass(NioTcpConnectorFactory2.class);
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
        // The initializer reference is added without a blank check, so the attribute's value is
        // used as a bean name as it stands.
        beanDefinition.addPropertyReference("tcpChannelInitializer", channelInitializer);
        // The thread, pool and timeout settings are handed to BeanAttributeCopier one pair of
        // names at a time.
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "ioThread", "io");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "workThread", "worker");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "poolSize", "pool");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "multiProducer", "multiProducer");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "connectTimeout", "connectTimeout");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "readTimeout", "readTimeout");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "writeTimeout", "writeTimeout");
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
            // The ManagedMap lets the container turn each RuntimeBeanReference into the connector
            // bean when it creates the manager.
            final Map<String, Object> connectorMap = new ManagedMap<>();
            connectorMap.put(connectorKey, new RuntimeBeanReference(connectorBeanName));
            serviceConnectorManagerBuilder.addPropertyValue("connectors", connectorMap);
            this.registerDefinition(serviceConnectorManagerBuilder.getBeanDefinition(), context, "autoServiceConnectorManager", null);
        } else {
            // A definition that already exists under this name is reused, whether the HTTP parser,
            // this parser or other configuration registered it.
            final BeanDefinition serviceConnectorManagerDefinition = registry.getBeanDefinition("autoServiceConnectorManager");
            final Object serviceDefinitionMapObject = serviceConnectorManagerDefinition.getPropertyValues().get("connectors");
            // When "connectors" is absent or is not a Map, this connector is silently left out of
            // the manager.
            if (serviceDefinitionMapObject instanceof Map) {
                @SuppressWarnings("unchecked")
                final Map<String, Object> serviceDefinitions = (Map<String, Object>) serviceDefinitionMapObject;
                // An HTTP or TCP service connector that has the same key replaces the earlier
                // entry, because both parsers write into this map.
                serviceDefinitions.put(connectorKey, new RuntimeBeanReference(connectorBeanName));
            }
        }
        return null;
    }
}
