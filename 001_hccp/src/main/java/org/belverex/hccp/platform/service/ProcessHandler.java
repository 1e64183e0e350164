package org.belverex.hccp.platform.service;

/**
 * General process handler.
 */
abstract class ProcessHandler {
	
	/**
	 * Subclasses act on one ServiceProcess per call.
	 */
	abstract void accept(ServiceProcess process);

}
