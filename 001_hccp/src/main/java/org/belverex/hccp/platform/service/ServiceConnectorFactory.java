/*
 * Spring factory-bean base for service connectors: it holds a configured connector name, which
 * subclasses can copy onto a connector they create as its endpoint.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.config.AbstractFactoryBean;

abstract class ServiceConnectorFactory<T extends AbstractServiceConnector> extends AbstractFactoryBean<T> {
    private String connectorName;
    final String getConnectorName() {
        return this.connectorName;
    }

    public final void setConnectorName(String connectorName) {
        this.connectorName = connectorName;
    }
    void applyConnectorName(T connector) {
        // The name is used as the connector's endpoint; a connector name left unset passes null.
        connector.setEndpoint(this.connectorName);
    }
}
