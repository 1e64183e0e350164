package org.belverex.hccp.management.common;

/**
 * Where a listener is reached; published as "host:port".
 */
public class Destination {

	private String host;
	private int port;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
