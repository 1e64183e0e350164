/*
 * Spring factory-bean base for connectors: it stores a configured connector name, and subclasses
 * copy it onto each connector they build through applyConnectorName.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.config.AbstractFactoryBean;

abstract class ConnectorFactoryBean<T extends AbstractConnector> extends AbstractFactoryBean<T> {

	private String connectorName;

	final String getConnectorName() {
		return connectorName;
	}

	public void setConnectorName(String connectorName) {
		this.connectorName = connectorName;
	}

	void applyConnectorName(T connector) {
		connector.setName(connectorName);
	}
}
