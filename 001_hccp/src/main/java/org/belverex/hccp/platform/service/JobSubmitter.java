package org.belverex.hccp.platform.service;

/**
 * Base for submitters that queue a job together with its exception handler and a key.
 */
abstract class JobSubmitter {

	/**
	 * Submits job to asynchronous queue for execution.
	 * 
	 * @param job     the job definition.
	 * @param handler the handler for processing execution exception.
	 */
	abstract void submit(Job job, ExceptionHandler handler, String key);

}
