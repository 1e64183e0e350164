/*
 * Single-method callback whose process method takes no arguments and returns nothing.
 */
package org.belverex.hccp.platform.service;

public interface JobProcessingMethod {
	
	void process();
	
}
