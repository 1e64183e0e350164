package org.belverex.hccp.management.common;

public interface ManagedServiceNodeStatusEventListener {

	/**
	 * Returns true when the event was handled.
	 */
	boolean onStatusChange(ManagedServiceNodeStatusEvent event);
}
