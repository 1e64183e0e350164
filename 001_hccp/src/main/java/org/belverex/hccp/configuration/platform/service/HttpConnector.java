/*
 * Read-only view of a target host address and port.
 */
package org.belverex.hccp.configuration.platform.service;

public interface HttpConnector {
	String getRemoteAddress();

	int getRemotePort();
}
