/*
 * Empty base type for node status events; listeners receive it and test for its concrete
 * subclasses.
 */
package org.belverex.hccp.platform.core;

public class ClusterNodeStatusEvent {
}
