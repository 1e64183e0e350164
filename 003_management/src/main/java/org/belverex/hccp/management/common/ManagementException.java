/*
 * Unchecked exception for management failures; its four constructors pass message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package org.belverex.hccp.management.common;

/**
 * 管理模块异常
 */
public class ManagementException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ManagementException() {
		super();
	}

	public ManagementException(String message) {
		super(message);
	}

	public ManagementException(String message, Throwable cause) {
		super(message, cause);
	}

	public ManagementException(Throwable cause) {
		super(cause);
	}
}
