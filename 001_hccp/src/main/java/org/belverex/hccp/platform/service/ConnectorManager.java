/*
 * Looks up a Connector by name through a single method.
 */
package org.belverex.hccp.platform.service;

public interface ConnectorManager {
	
	Connector acquireConnector(String name);

}
