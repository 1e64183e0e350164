/*
 * Status event announcing the slave role, holding its lease id; only code in this package can
 * construct it.
 */
package org.belverex.hccp.platform.core;

public class ClusterNodeAsSlaveEvent extends ClusterNodeStatusEvent {

    private long leaseId = 0L;

    ClusterNodeAsSlaveEvent(long leaseId) {
        this.leaseId = leaseId;
    }

    public long getLeaseId() {
        return leaseId;
    }
}
