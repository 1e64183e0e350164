/*
 * ServiceException subtype with the four usual constructors, so callers can catch this case apart
 * from other ServiceException failures.
 */
package org.belverex.hccp.platform.service;

public class ConnectorNotFoundException extends ServiceException {

	public ConnectorNotFoundException() {
		super();
	}

	public ConnectorNotFoundException(String message) {
		super(message);
	}

	public ConnectorNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectorNotFoundException(Throwable cause) {
		super(cause);
	}

}
