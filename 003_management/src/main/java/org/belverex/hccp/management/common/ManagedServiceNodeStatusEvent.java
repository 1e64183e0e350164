package org.belverex.hccp.management.common;

/**
 * Base type of the master and slave events.
 */
public class ManagedServiceNodeStatusEvent {
}
