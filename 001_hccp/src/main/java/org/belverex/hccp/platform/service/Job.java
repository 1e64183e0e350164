/*
 * A unit of work run through exec that carries a trace number.
 */
package org.belverex.hccp.platform.service;

public interface Job {
	
	void exec();
	
	String getTraceNo();
	
}
