/*
 * Contract for handling a failure of a Process, with a matching lambda-friendly interface.
 */
package org.belverex.hccp.platform.service;

abstract class ProcessExceptionHandler {
	
	abstract void handle(Process p, Throwable t, String info);
	
	@FunctionalInterface
	public interface Function {
		public void handle(Process p, Throwable t, String info);
	}
}
