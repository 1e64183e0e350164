package org.belverex.hccp.platform.service;

/**
 * A process(flow) is a series of task invocations.
 * 
 */
public interface Process {

	/**
	 * Can return the trace number of the process.
	 * @return
	 */
	public String getTraceNo();
	
	/**
	 * Returns the logger used for this process.
	 */
	public ManagedLogger logger();
}
