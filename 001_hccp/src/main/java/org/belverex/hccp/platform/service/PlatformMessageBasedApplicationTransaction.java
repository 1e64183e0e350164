/*
 * Base for PlatformMessage transactions that send service calls through a
 * PlatformMessageTransmitter supplied by package code via setTransmitter.
 * invokeServiceWithPlatformMessage passes the request and context straight to transmit, so calling
 * it before setTransmitter throws NullPointerException.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.mesh.common.PlatformMessageContext;
import org.belverex.hccp.mesh.core.PlatformMessageTransmitter;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

public abstract class PlatformMessageBasedApplicationTransaction extends ApplicationTransaction<PlatformMessage> {
	private PlatformMessageTransmitter transmitter;
	
	void setTransmitter(PlatformMessageTransmitter transmitter) {
		this.transmitter = transmitter;
	}
	protected final void invokeServiceWithPlatformMessage(PlatformMessage request, PlatformMessageContext ctx) {
		transmitter.transmit(request, ctx);
	}	
	
}
