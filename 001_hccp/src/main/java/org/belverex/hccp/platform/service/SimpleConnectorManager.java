/*
 * Hands out connectors from a name-keyed map given through setConnectors.
 */
package org.belverex.hccp.platform.service;

import java.util.Map;

public class SimpleConnectorManager implements ConnectorManager {

    private Map<String, Connector> connectors = null; 
    public final void setConnectors(Map<String, Connector> connectors) {
        this.connectors = connectors;
    }
    
    @Override
    public final Connector acquireConnector(String connectorName) {
        // Without a map, or when the name is not a key, ConnectorNotFoundException is thrown; a
        // key mapped to null returns null.
        if(
                connectors == null
                || !connectors.containsKey(connectorName)
                ) {
            throw new ConnectorNotFoundException(
                    connectorName);
        }
        return connectors.get(connectorName);
    }

}
