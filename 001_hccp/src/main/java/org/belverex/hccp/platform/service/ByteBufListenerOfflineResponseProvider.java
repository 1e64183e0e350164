/*
 * Same adapter as the byte-array variant, but its factory produces a ByteBuf. The request must
 * still be a byte[], and null or any other type throws ServiceException.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;

public abstract class ByteBufListenerOfflineResponseProvider
		extends ResponseFactory<ByteBuf> implements ListenerOfflineResponseProvider {
	
	public final Object createOfflineResponse(Object requestMessage) {
		ByteBuf responseMessage = null;
		
		if (requestMessage != null && requestMessage instanceof byte[]) {
			responseMessage = createResponse((byte[])requestMessage);
			return responseMessage;
		} else {
			throw new ServiceException("SERVER-EXP-10101");
		}
	}

}
