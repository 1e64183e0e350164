/*
 * Abstract base whose subclasses define a single invoke() action.
 */
package org.belverex.hccp.platform.service;

abstract class Invoker {
	
	abstract void invoke();
}
