/*
 * Turns one TCP connector element into a NioTcpConnectorFactory bean definition and adds that
 * connector to a manager definition named "autoConnectorManager". The local TCP connector parser
 * writes to the same manager and the same "connectors" map, and it also uses the same bean-name
 * pattern. The first element that is parsed creates the manager with a one-entry map, and each
 * later element adds an entry under its "key" attribute. Scope and lazy init follow the enclosing
 * context, in the same way for both definitions.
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

final class NioTcpConnectorBeanDefinitionParser extends BaseBeanDefinitionParser {
    @Override
    protected AbstractBeanDefinition parseInternal(final Element element, final ParserContext context) {
        final String connectorName = element.getAttribute("name");
        final String address = element.getAttribute("address");
        final String port = element.getAttribute("port");
        final String connectorKey = element.getAttribute("key");
        final String channelInitializer = element.getAttribute("channelInitializer");
        // With a name of "gateway", the bean is "nio.tcp.connector.gateway"; the local connector
        // parser builds names in the same form, so a remote and a local connector that share a
        // name get the same bean name.
        final String connectorBeanName = String.format("nio.tcp.connector.%s", connectorName);
        final BeanDefinitionBuilder beanDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        beanDefinition.getRawBeanDefinition().setBeanClass(NioTcpConnectorFactory.class);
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
        // This reference is added with no blank check, so the "channelInitializer" attribute's
        // value is always used as a bean name, whereas the HTTP parser skips a blank one.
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
        if (!registry.containsBeanDefinition("autoConnectorManager")) {
            final BeanDefinitionBuilder connectorManagerBuilder = BeanDefinitionBuilder.genericBeanDefinition();
            connectorManagerBuilder.getRawBeanDefinition().setBeanClass(SimpleConnectorManager.class);
            connectorManagerBuilder.getRawBeanDefinition().setSource(context.extractSource(element));
            if (context.isNested()) {
                connectorManagerBuilder.setScope(context.getContainingBeanDefinition().getScope());
            }
            if (context.isDefaultLazyInit()) {
                connectorManagerBuilder.setLazyInit(true);
            }
            // The map's RuntimeBeanReference values are resolved into the connector beans by the
            // container when it creates the manager.
            final Map<String, Object> connectorMap = new ManagedMap<>();
            connectorMap.put(connectorKey, new RuntimeBeanReference(connectorBeanName));
            connectorManagerBuilder.addPropertyValue("connectors", connectorMap);
            this.registerDefinition(connectorManagerBuilder.getBeanDefinition(), context, "autoConnectorManager", null);
        } else {
            // An existing definition with this name is reused and changed in place, even if it did
            // not come from this parser.
            final BeanDefinition connectorManagerDefinition = registry.getBeanDefinition("autoConnectorManager");
            final Object connectorsObject = connectorManagerDefinition.getPropertyValues().get("connectors");
            // When "connectors" is missing or is not a Map, the connector is silently left out of
            // the manager.
            if (connectorsObject instanceof Map) {
                @SuppressWarnings("unchecked")
                final Map<String, Object> connectorDefinitions = (Map<String, Object>) connectorsObject;
                // A key that is already in the map has its connector reference replaced by this
                // one.
                connectorDefinitions.put(connectorKey, new RuntimeBeanReference(connectorBeanName));
            }
        }
        return null;
    }
}
