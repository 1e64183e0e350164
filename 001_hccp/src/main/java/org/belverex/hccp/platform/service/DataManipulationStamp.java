/*
 * Read-only view of one execution: a long timestamp plus the service id and trace number strings.
 */
package org.belverex.hccp.platform.service;

/**
 * Execution Stamp
 */
public interface DataManipulationStamp {

    /**
     * Execution Timestamp
     */
    long getTimestamp();

    String getServiceId();

    String getTraceNo();
    
}
