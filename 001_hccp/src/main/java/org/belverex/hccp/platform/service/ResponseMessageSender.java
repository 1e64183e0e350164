package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

/**
 * Callback handed to MessageDispatcher. The HTTP handler closes the connection after either
 * method.
 */
public interface ResponseMessageSender {

	/**
	 * Send the response next to an message.
	 * 
	 * @param msg
	 */
	public void sendResponse(Message msg);
	
	/**
	 * Close without sending any response.
	 */
	public void closeWithoutResponse();
}
