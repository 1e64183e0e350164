package org.belverex.hccp.platform.common.ctx;

/**
 * Supplier interface for supplying the payload to transmit.
 * 
 */
public interface ConnectorOutboundPayloadSupplier<T>
{
	/**
	 * Provides the payload the connector is to transmit.
	 */
	public T getOutboundPayload();
}
