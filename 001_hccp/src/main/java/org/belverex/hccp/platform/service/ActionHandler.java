/*
 * Abstract hook through which a subclass runs one step of work against a ServiceProcess.
 */
package org.belverex.hccp.platform.service;

abstract class ActionHandler {
	
	abstract void handle(final ServiceProcess process);

}
