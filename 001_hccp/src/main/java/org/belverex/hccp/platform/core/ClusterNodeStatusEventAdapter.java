/*
 * Turns a generic status event into a typed callback. Master and slave events are unwrapped to
 * their lease id and passed to the matching abstract handler, whose boolean becomes the listener's
 * result.
 */
package org.belverex.hccp.platform.core;

public abstract class ClusterNodeStatusEventAdapter implements ClusterNodeStatusEventListener {

    public boolean onStatusChange(ClusterNodeStatusEvent e) {
        if (e instanceof ClusterNodeAsMasterEvent) {
            ClusterNodeAsMasterEvent event = (ClusterNodeAsMasterEvent) e;
            return handleMasterLease(event.getLeaseId());
        } else if (e instanceof ClusterNodeAsSlaveEvent) {
            ClusterNodeAsSlaveEvent event = (ClusterNodeAsSlaveEvent) e;
            return handleSlaveLease(event.getLeaseId());
        } else {
            // Any other type fails here, including a bare ClusterNodeStatusEvent. A null event
            // also lands here and throws NullPointerException from getClass.
            throw new IllegalStateException(new StringBuilder("Unsupported Event:").append(e.getClass().getName()).toString());
        }
    }

    /**
     * These handlers are package-private, so a concrete subclass must live in this package to
     * implement them.
     */
    abstract boolean handleMasterLease(long leaseId);

    abstract boolean handleSlaveLease(long leaseId);
}
