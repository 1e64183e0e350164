/*
 * Unchecked error for a message that could not be parsed, always carrying message and cause.
 */
package org.belverex.hccp.platform.common.msg;

import org.belverex.hccp.platform.common.PlatformException;

/**
 * 消息解析异常
 *
 */
public class MessageException extends PlatformException {

	private static final long serialVersionUID = 1L;

	public MessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
