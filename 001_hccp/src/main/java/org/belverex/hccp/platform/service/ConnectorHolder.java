/*
 * Holds one ConnectorSession reference that stays null until setConnector is called, with no
 * synchronization.
 */
package org.belverex.hccp.platform.service;

final class ConnectorHolder {
	private ConnectorSession connector;
	
	ConnectorHolder() {
		
	}
	
	final ConnectorSession getConnector() {
		return this.connector;
	}
	
	final void setConnector(ConnectorSession connector) {
		this.connector = connector;
	} 
}
