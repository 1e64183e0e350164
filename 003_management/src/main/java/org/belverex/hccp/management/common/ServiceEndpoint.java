package org.belverex.hccp.management.common;

/**
 * Address and port of a listener; the port is text, as in ServiceListenerMeta.
 */
public class ServiceEndpoint {

	private final String address;
	private final String port;

	public ServiceEndpoint(String address, String port) {
		this.address = address;
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public String getPort() {
		return port;
	}
}
