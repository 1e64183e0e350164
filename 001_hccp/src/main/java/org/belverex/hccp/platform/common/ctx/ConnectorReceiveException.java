/*
 * Unchecked exception signalling that receiving data through the connector failed.
 */
package org.belverex.hccp.platform.common.ctx;

/**
 * Receive exception thrown by the connector.
 * 
 */
public class ConnectorReceiveException extends RuntimeException
{
	public ConnectorReceiveException() {
		super();
	}

	public ConnectorReceiveException(String message) {
		super(message);
	}

	/**
	 * Keeps the lower-level error as the cause so that its stack trace is reported together with
	 * this one.
	 */
	public ConnectorReceiveException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectorReceiveException(Throwable cause) {
		super(cause);
	}
}
