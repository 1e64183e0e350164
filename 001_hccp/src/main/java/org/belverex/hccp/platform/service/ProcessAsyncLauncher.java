package org.belverex.hccp.platform.service;

/**
 * An interface for asynchronously launch process.
 */
public interface ProcessAsyncLauncher {

	/**
	 * Launch process asynchronously.
	 * 
	 * @param p
	 * @param exh
	 */
	public void asyncLaunch(Process p, ExceptionHandler exh);
}
