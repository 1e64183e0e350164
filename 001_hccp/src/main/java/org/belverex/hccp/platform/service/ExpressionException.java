/*
 * Checked exception, unlike the unchecked ServiceException family, so callers must declare it or
 * catch it; it offers the four standard constructors.
 */
package org.belverex.hccp.platform.service;

public class ExpressionException extends Exception {

	public ExpressionException() {
		super();
	}

	public ExpressionException(String message) {
		super(message);
	}

	public ExpressionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExpressionException(Throwable cause) {
		super(cause);
	}

}
