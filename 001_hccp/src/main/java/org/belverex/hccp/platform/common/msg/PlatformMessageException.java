/*
 * Checked exception thrown by the message client; its four constructors match those of Exception,
 * taking a message, a cause, both or neither.
 */
package org.belverex.hccp.platform.common.msg;

public class PlatformMessageException extends Exception {

	public PlatformMessageException() {
	}

	public PlatformMessageException(String message) {
		super(message);
	}

	public PlatformMessageException(String message, Throwable cause) {
		super(message, cause);
	}

	public PlatformMessageException(Throwable cause) {
		super(cause);
	}

}
