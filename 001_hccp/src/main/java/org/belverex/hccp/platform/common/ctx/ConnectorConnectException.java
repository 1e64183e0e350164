/*
 * Unchecked exception for a failed connection attempt in the connector, so callers need not
 * declare it.
 */
package org.belverex.hccp.platform.common.ctx;

/** 
 * Exception thrown if connection failed in the connector.
 * 
 */
public class ConnectorConnectException extends RuntimeException
{
	public ConnectorConnectException() {
		super();
	}

	public ConnectorConnectException(String message) {
		super(message);
	}

	/**
	 * Use this form when wrapping a lower-level failure so that it stays attached as the cause.
	 */
	public ConnectorConnectException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectorConnectException(Throwable cause) {
		super(cause);
	}
}
