/*
 * Exception for the platform's service layer; every constructor passes its message, its cause,
 * both or neither straight to PlatformException.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PlatformException;

/**
 * 服务异常
 *
 */
public class ServiceException extends PlatformException {

	private static final long serialVersionUID = 1L;

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
