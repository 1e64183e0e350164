/*
 * Accepts a Job for execution along with an exception handler and trace number.
 */
package org.belverex.hccp.platform.service;

public interface JobExecutor {
	
	void submit(Job job, ExceptionHandler exceptionHandler, String traceNo);
	
}
