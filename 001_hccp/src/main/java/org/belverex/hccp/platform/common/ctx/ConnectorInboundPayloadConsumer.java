package org.belverex.hccp.platform.common.ctx;

/**
 * Consumer for processing the payload supplied by the connector.
 * 
 */
public interface ConnectorInboundPayloadConsumer<T>
{
	/**
	 * Called with a payload the connector has received.
	 */
	public void accept(T payload);
}
