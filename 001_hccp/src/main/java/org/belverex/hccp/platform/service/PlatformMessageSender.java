package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.PlatformMessage;

public interface PlatformMessageSender {

	/**
	 * Send the response next to an message.
	 * 
	 * @param platformMessage
	 */
	public void sendResponse(PlatformMessage platformMessage);
	
	/**
	 * Ends the exchange with no reply. The channel handlers close the connection.
	 */
	public void closeWithoutResponse();
}
