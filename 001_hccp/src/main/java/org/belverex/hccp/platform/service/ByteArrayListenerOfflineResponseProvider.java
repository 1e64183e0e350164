/*
 * Adapts a byte-array ResponseFactory to the offline-response contract: only a non-null byte[]
 * request reaches createResponse, and anything else throws ServiceException.
 */
package org.belverex.hccp.platform.service;

public abstract class ByteArrayListenerOfflineResponseProvider
		extends ResponseFactory<byte[]> implements ListenerOfflineResponseProvider {
	
	public final Object createOfflineResponse(Object requestMessage) {
		byte[] responseMessage = null;
		
		if (requestMessage != null && requestMessage instanceof byte[]) {
			responseMessage = createResponse((byte[])requestMessage);
			return responseMessage;
		} else {
			throw new ServiceException("SERVER-EXP-10101");
		}
	}

}
