package org.belverex.hccp.platform.common.ctx;

/**
 * Callback handler for reporting exceptions that occur in the connector during the execution of the connector's I/O task.
 * 
 */
public interface ConnectorExceptionHandler
{
	/**
	 * Called with any throwable the connector reports from its I/O task.
	 */
	public void handle(Throwable throwable);
}
