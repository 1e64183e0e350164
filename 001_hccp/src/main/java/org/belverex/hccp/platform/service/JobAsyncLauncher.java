/*
 * Launches a Job asynchronously with an exception handler and trace number.
 */
package org.belverex.hccp.platform.service;

public interface JobAsyncLauncher {
	
	void asyncLaunch(Job job, ExceptionHandler exceptionHandler, String traceNo);
	
}
