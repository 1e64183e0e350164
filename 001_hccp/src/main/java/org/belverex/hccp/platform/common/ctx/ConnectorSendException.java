/*
 * Unchecked exception signalling that sending data through the connector failed.
 */
package org.belverex.hccp.platform.common.ctx;

/** 
 * Send exception thrown by the connector.
 * 
 */
public class ConnectorSendException extends RuntimeException
{
	public ConnectorSendException() {
		super();
	}

	public ConnectorSendException(String message) {
		super(message);
	}

	/**
	 * Keeps the lower-level error as the cause so that its stack trace is reported together with
	 * this one.
	 */
	public ConnectorSendException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectorSendException(Throwable cause) {
		super(cause);
	}

}
