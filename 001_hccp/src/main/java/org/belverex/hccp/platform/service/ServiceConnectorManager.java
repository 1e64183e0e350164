/*
 * Looks up a ServiceConnector by name, for callers that submit sessions.
 */
package org.belverex.hccp.platform.service;

public interface ServiceConnectorManager {
    ServiceConnector acquireConnector(String connectorName);
}
