package org.belverex.hccp.management.common;

/**
 * Carries the lease id the node holds as slave.
 */
public class ManagedServiceNodeAsSlaveEvent extends ManagedServiceNodeStatusEvent {

	private long leaseId = 0L;

	ManagedServiceNodeAsSlaveEvent(long leaseId) {
		this.leaseId = leaseId;
	}

	public long getLeaseId() {
		return leaseId;
	}
}
