/*
 * Finds ServiceConnector instances by name in a map supplied through setConnectors, and logs every
 * entry both when the map is set and on each lookup.
 */
package org.belverex.hccp.platform.service;

import java.util.Map;

import org.belverex.hccp.platform.common.PLOG;

class ServiceConnectorManagerImpl implements ServiceConnectorManager {

	private Map<String, ServiceConnector> connectors;

	ServiceConnectorManagerImpl() {
		connectors = null;
	}

	public final void setConnectors(Map<String, ServiceConnector> connectors) {
		PLOG.dev.debug("ServiceConnectorManager.setConnectors ...");
		// The map is stored by reference, so any later changes the caller makes to it show up in
		// lookups.
		this.connectors = connectors;
		if (this.connectors != null) {
			for (Map.Entry<String, ServiceConnector> entry : connectors.entrySet()) {
				String key = entry.getKey();
				ServiceConnector connector = entry.getValue();
				PLOG.dev.debug("ServiceConnectorManager.setConnectors key[{}] connector[{}]", key, connector);
			}
		}
	}

	@Override
	public final ServiceConnector acquireConnector(String name) {
		PLOG.dev.debug("ServiceConnectorManager.acquireConnector({})", name);
		if (this.connectors != null) {
			for (Map.Entry<String, ServiceConnector> entry : connectors.entrySet()) {
				String key = entry.getKey();
				ServiceConnector connector = entry.getValue();
				PLOG.dev.debug("ServiceConnectorManager.setConnectors key[{}] connector[{}]", key, connector);
			}
		} else {
			PLOG.dev.warn("connectors is null");
		}
		// A null map or an unknown name throws ConnectorNotFoundException. A key that is present
		// but mapped to null returns null.
		if ((connectors != null) && (connectors.containsKey(name))) {
			return connectors.get(name);
		} else {
			throw new ConnectorNotFoundException(name);
		}
	}
}
