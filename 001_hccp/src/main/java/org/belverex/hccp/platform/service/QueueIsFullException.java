/*
 * A PlatformException subtype for a full queue; each constructor hands its message and cause
 * unchanged to PlatformException.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PlatformException;

public class QueueIsFullException extends PlatformException {
	public QueueIsFullException() {
		super();
	}

	public QueueIsFullException(String message) {
		super(message);
	}

	public QueueIsFullException(String message, Throwable cause) {
		super(message, cause);
	}

	public QueueIsFullException(Throwable cause) {
		super(cause);
	}
}
