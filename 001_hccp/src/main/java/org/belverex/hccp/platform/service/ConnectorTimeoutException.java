/*
 * ServiceException subtype with the four usual constructors, so callers can catch this case apart
 * from other ServiceException failures.
 */
package org.belverex.hccp.platform.service;

public class ConnectorTimeoutException extends ServiceException {

	public ConnectorTimeoutException() {
		super();
	}

	public ConnectorTimeoutException(String message) {
		super(message);
	}

	public ConnectorTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectorTimeoutException(Throwable cause) {
		super(cause);
	}

}
