package org.belverex.hccp.management.common;

/**
 * Takes one listener of the service instance online.
 */
public class ManagementCommandServiceListenerOnline extends ManagementCommand {

	private final String listenerId;

	public ManagementCommandServiceListenerOnline(String listenerId) {
		this.listenerId = listenerId;
	}

	public String getListenerId() {
		return listenerId;
	}
}
