/*
 * Holds the callbacks and timeouts for a platform service connector and records whether it is
 * sending or receiving. The public setters register an outbound supplier, an inbound consumer and
 * an exception handler. Package-private methods later call these, doing nothing or returning null
 * when no callback is set. Timeouts are kept in seconds, default to 0, and are read back only
 * through package-private getters. The phase starts idle, changes only through the two enter
 * methods, which log at debug level, and nothing in this class sets it back to idle.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ctx.ConnectorExceptionHandler;
import org.belverex.hccp.platform.common.ctx.ConnectorInboundPayloadConsumer;
import org.belverex.hccp.platform.common.ctx.ConnectorOutboundPayloadSupplier;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

public class PlatformServiceConnectorContext {
	/**
	 * Phase values; only one is held at a time, in the phase field.
	 */
	private static final int PHASE_IDLE = 0;
	private static final int PHASE_SENDING = 1;
	private static final int PHASE_RECEIVING = 2;
	
	private ConnectorOutboundPayloadSupplier<PlatformMessage> outboundPayloadSupplier;
	private ConnectorInboundPayloadConsumer<PlatformMessage> inboundPayloadConsumer = null;
	private ConnectorExceptionHandler exceptionHandler = null;
	private int connectTimeoutInSeconds = 0;
	private int sendTimeoutSeconds = 0;
	private int receiveTimeoutSeconds = 0;
	private int phase = PHASE_IDLE;

	/**
	 * Package-private, so only code in this package can create contexts.
	 */
	PlatformServiceConnectorContext() {

	}

	/**
	 * Each callback setter returns this so registrations can be chained.
	 */
	public final PlatformServiceConnectorContext setOutboundPayloadSupplier(ConnectorOutboundPayloadSupplier<PlatformMessage> outboundPayloadSupplier) {
		this.outboundPayloadSupplier = outboundPayloadSupplier;
		return this;
	}

	public final PlatformServiceConnectorContext setInboundPayloadConsumer(
			ConnectorInboundPayloadConsumer<PlatformMessage> inboundPayloadConsumer) {
		this.inboundPayloadConsumer = inboundPayloadConsumer;
		return this;
	}

	public final PlatformServiceConnectorContext setExceptionHandler(
			ConnectorExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
		return this;
	}

	final int getConnectTimeoutInSeconds() {
		return connectTimeoutInSeconds;
	}
	/**
	 * The timeout setters return void, unlike the callback setters, so they cannot be part of a
	 * chain.
	 */
	public final void setConnectTimeoutInSeconds(int connectTimeoutInSeconds) {
		this.connectTimeoutInSeconds = connectTimeoutInSeconds;
	}
	
	final int getSendTimeoutSeconds() {
		return sendTimeoutSeconds;
	}
	public final void setSendTimeoutSeconds(int sendTimeoutSeconds) {
		this.sendTimeoutSeconds = sendTimeoutSeconds;
	}
	
	
	final int getReceiveTimeoutSeconds() {
		return receiveTimeoutSeconds;
	}
	public final void setReceiveTimeoutSeconds(int receiveTimeoutSeconds) {
		this.receiveTimeoutSeconds = receiveTimeoutSeconds;
	}

	/**
	 * Returns null when no supplier is registered, so callers must handle a missing payload.
	 */
	final PlatformMessage getOutboundPayload() {
		if(outboundPayloadSupplier!=null)
			return outboundPayloadSupplier.getOutboundPayload();
		return null;
	}
	final void acceptInboundPayload(PlatformMessage payload) {
		if(inboundPayloadConsumer!=null)
			inboundPayloadConsumer.accept(payload);	
	}

	/**
	 * With no handler registered, the exception is dropped and nothing is logged here.
	 */
	final void handleException(Throwable ex) {
		if(exceptionHandler!=null)
			exceptionHandler.handle(ex);
	}
	final void enterSendingPhase() {
		phase = PHASE_SENDING;
		PLOG.normal.debug("Connector is in Sending Phase");
	}
	final void enterReceivingPhase() {
		phase = PHASE_RECEIVING;
		PLOG.normal.debug("Connector is in Receiving Phase");
	}
	/**
	 * Both checks are false while idle, so an idle context counts as neither sending nor
	 * receiving.
	 */
	final boolean isSendingPhase() {
		if(phase == PHASE_SENDING)
			return true;
		else
			return false;
	}
	final boolean isReceivingPhase() {
		if(phase==PHASE_RECEIVING)
			return true;
		else
			return false;
	}
}
