/*
 * Configures a connector exchange for one Message type: the supplier provides the payload to send,
 * the consumer takes inbound payloads, and the handler receives failures.
 */
package org.belverex.hccp.platform.common.ctx;

import org.belverex.hccp.platform.common.msg.Message;

/**
 * Context used to supply and retrieve data through a connector.
 * 
 * 
 */
public interface ConnectorContext<T extends Message>
{
	/**
	 * The three callback setters return the context so calls can be chained; the timeout and
	 * response setters return nothing.
	 */
	public ConnectorContext<T> setOutboundPayloadSupplier(ConnectorOutboundPayloadSupplier<T> supplier);

	public ConnectorContext<T> setInboundPayloadConsumer(ConnectorInboundPayloadConsumer<T> consumer);
	
	public ConnectorContext<T> setExceptionHandler(ConnectorExceptionHandler handler);

	public void setConnectTimeoutInSeconds(int timeoutInSeconds);
	
	public void setSendTimeoutSeconds(int timeoutInSeconds);
	
	public void setReceiveTimeoutSeconds(int timeoutInSeconds);
	
	void setAcquireResponse(boolean b);
}
