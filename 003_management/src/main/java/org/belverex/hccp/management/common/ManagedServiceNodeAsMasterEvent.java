package org.belverex.hccp.management.common;

/**
 * Carries the lease id the node holds as master.
 */
public class ManagedServiceNodeAsMasterEvent extends ManagedServiceNodeStatusEvent {

	private long leaseId = 0L;

	ManagedServiceNodeAsMasterEvent(long leaseId) {
		this.leaseId = leaseId;
	}

	public long getLeaseId() {
		return leaseId;
	}
}
