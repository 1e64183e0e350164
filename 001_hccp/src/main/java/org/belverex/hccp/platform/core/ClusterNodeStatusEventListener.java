/*
 * Callback contract for node status changes; what the returned boolean means is left to
 * implementations.
 */
package org.belverex.hccp.platform.core;

public interface ClusterNodeStatusEventListener {

    public boolean onStatusChange(ClusterNodeStatusEvent e);
}
