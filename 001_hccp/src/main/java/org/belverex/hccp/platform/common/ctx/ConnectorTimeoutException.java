/*
 * Unchecked exception signalling that a connector operation ran past its allowed time.
 */
package org.belverex.hccp.platform.common.ctx;

/** 
 * Timeout exception thrown by the connector.
 * 
 */
public class ConnectorTimeoutException extends RuntimeException
{
	public ConnectorTimeoutException() {
		super();
	}

	public ConnectorTimeoutException(final String message) {
		super(message);
	}

	/**
	 * Keeps the lower-level error as the cause so that its stack trace is reported together with
	 * this one.
	 */
	public ConnectorTimeoutException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ConnectorTimeoutException(final Throwable cause) {
		super(cause);
	}

}
