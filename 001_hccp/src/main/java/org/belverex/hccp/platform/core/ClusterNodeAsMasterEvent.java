/*
 * Status event announcing the master role, holding its lease id; only code in this package can
 * construct it.
 */
package org.belverex.hccp.platform.core;

public class ClusterNodeAsMasterEvent extends ClusterNodeStatusEvent {

    private long leaseId = 0L;

    ClusterNodeAsMasterEvent(long leaseId) {
        this.leaseId = leaseId;
    }

    public long getLeaseId() {
        return leaseId;
    }
}
