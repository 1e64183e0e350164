package org.belverex.hccp.management.common;

/**
 * Takes one listener of the service instance offline.
 */
public class ManagementCommandServiceListenerOffline extends ManagementCommand {

	private final String listenerId;

	public ManagementCommandServiceListenerOffline(String listenerId) {
		this.listenerId = listenerId;
	}

	public String getListenerId() {
		return listenerId;
	}
}
