/*
 * Single-method callback that receives a Throwable through exceptionCaught.
 */
package org.belverex.hccp.platform.service;

public interface JMSExceptionHandler {
	
	void exceptionCaught(final Throwable t);
	
}
