/*
 * Turns one local TCP connector element into a ManagedServiceFactoryBean definition and adds that
 * connector to the shared "autoConnectorManager" definition, the same manager and map that the
 * remote TCP connector parser fills. The connector carries no address, port or channel
 * initializer; it has only its name and its thread, pool and timeout settings. The first element
 * that is parsed creates the manager, and each later element adds an entry under its "key"
 * attribute.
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

final class NioTcpLocalConnectorBeanDefinitionParser extends BaseBeanDefinitionParser {
    @Override
    protected AbstractBeanDefinition parseInternal(final Element element, final ParserContext context) {
        final String connectorName = element.getAttribute("name");
        final String connectorKey = element.getAttribute("key");
        // The name pattern is the same as the remote TCP connector's, so a local and a remote
        // connector with the same name get the same bean name, such as
        // "nio.tcp.connector.gateway".
        final String connectorBeanName = String.format("nio.tcp.connector.%s", connectorName);
        final BeanDefinitionBuilder beanDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        beanDefinition.getRawBeanDefinition().setBeanClass(ManagedServiceFactoryBean.class);
        beanDefinition.getRawBeanDefinition().setSource(context.extractSource(element));
        if (context.isNested()) {
            beanDefinition.setScope(context.getContainingBeanDefinition().getScope());
        }
        if (context.isDefaultLazyInit()) {
            beanDefinition.setLazyInit(true);
        }
        beanDefinition.addPropertyValue("connectorName", connectorName);
        // No connect timeout is copied here, while read and write timeouts are.
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "ioThread", "io");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "workThread", "worker");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "poolSize", "pool");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "multiProducer", "multiProducer");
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
            // The container resolves the map's RuntimeBeanReference values into connector beans
            // when it creates the manager.
            final Map<String, Object> connectorMap = new ManagedMap<>();
            connectorMap.put(connectorKey, new RuntimeBeanReference(connectorBeanName));
            connectorManagerBuilder.addPropertyValue("connectors", connectorMap);
            this.registerDefinition(connectorManagerBuilder.getBeanDefinition(), context, "autoConnectorManager", null);
        } else {
            // An existing definition under this name is reused and changed in place.
            final BeanDefinition connectorManagerDefinition = registry.getBeanDefinition("autoConnectorManager");
            final Object connectorsObject = connectorManagerDefinition.getPropertyValues().get("connectors");
            // When "connectors" is not a Map, no entry is added for this connector and no error is
            // raised.
            if (connectorsObject instanceof Map) {
                @SuppressWarnings("unchecked")
                final Map<String, Object> connectorDefinitions = (Map<String, Object>) connectorsObject;
                // A duplicate key replaces the connector that was stored earlier under that key.
                connectorDefinitions.put(connectorKey, new RuntimeBeanReference(connectorBeanName));
            }
        }
        return null;
    }
}
