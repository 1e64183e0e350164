/*
 * Process-level failure, a ServiceException subtype built from a message and optional cause.
 */
package org.belverex.hccp.platform.service;

/**
 * 流程异常
 *
 */
public class ProcessException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public ProcessException(String message) {
		super(message);
	}

	public ProcessException(String message, Throwable cause) {
		super(message, cause);
	}
}
