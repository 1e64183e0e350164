package org.belverex.hccp.platform.common.ctx;

import org.belverex.hccp.platform.common.msg.Message;

/**
 * Factory interface for creating instances of the connector context.
 * 
 */
public interface ConnectorContextProvider
{
	/**
	 * The payload class fixes the message type of the returned context.
	 */
	public <T extends Message> ConnectorContext<T> createConnectorContext(Class<T> payloadClazz);
}
