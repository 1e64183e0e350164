/*
 * Base for service connectors that holds one endpoint string, which only classes in this package
 * can read or set.
 */
package org.belverex.hccp.platform.service;

public abstract class AbstractServiceConnector implements ServiceConnector {

	private String endpoint = null;

	final String getEndpoint() {
		return endpoint;
	}

	final void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

}
