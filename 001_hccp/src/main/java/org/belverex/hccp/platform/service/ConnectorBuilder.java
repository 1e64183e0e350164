/*
 * Holds the callbacks, per-call timeouts and an exchange phase for one connector exchange. Package
 * callers pull the next outbound payload, hand back inbound messages and report exceptions through
 * it. Each of those calls does nothing, or returns null, when the matching callback was never set.
 * Timeouts are stored exactly as given, zero included; the class applies no fallback itself.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ctx.ConnectorExceptionHandler;
import org.belverex.hccp.platform.common.ctx.ConnectorInboundPayloadConsumer;
import org.belverex.hccp.platform.common.ctx.ConnectorOutboundPayloadSupplier;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

final class ConnectorBuilder {

	/**
	 * Phase codes. The phase starts idle and only the enter methods change it, so isSending and
	 * isReceiving are both false until one of them is called.
	 */
	private static final int PHASE_IDLE = 0;
	private static final int PHASE_SENDING = 1;
	private static final int PHASE_RECEIVING = 2;

	private ConnectorOutboundPayloadSupplier<PlatformMessage> outboundPayloadSupplier;

	private ConnectorInboundPayloadConsumer<PlatformMessage> inboundPayloadConsumer = null;

	private ConnectorExceptionHandler exceptionHandler = null;

	// timeout for connecting
	private int connectTimeoutSeconds = 0;

	// timeout for sending only
	private int sendTimeoutSeconds = 0;

	// timeout for receiving only
	private int receiveTimeoutSeconds = 0;

	private int phase = PHASE_IDLE;

	/**
	 * The callback setters return this so they can be chained; the timeout setters below return
	 * void and cannot be chained.
	 */
	public final ConnectorBuilder setOutboundPayloadSupplier(
			ConnectorOutboundPayloadSupplier<PlatformMessage> outboundPayloadSupplier) {
		this.outboundPayloadSupplier = outboundPayloadSupplier;
		return this;
	}

	public final ConnectorBuilder setInboundPayloadConsumer(
			ConnectorInboundPayloadConsumer<PlatformMessage> inboundPayloadConsumer) {
		this.inboundPayloadConsumer = inboundPayloadConsumer;
		return this;
	}

	public final ConnectorBuilder setExceptionHandler(ConnectorExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
		return this;
	}

	final int getConnectTimeoutSeconds() {
		return connectTimeoutSeconds;
	}

	public final void setConnectTimeoutInSeconds(int connectTimeoutSeconds) {
		this.connectTimeoutSeconds = connectTimeoutSeconds;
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
	 * Callers get null both when no supplier is set and when the supplier itself returns null.
	 */
	final PlatformMessage nextOutboundPayload() {
		if (this.outboundPayloadSupplier != null) {
			return this.outboundPayloadSupplier.getOutboundPayload();
		} else {
			return null;
		}
	}

	final void deliverInboundMessage(PlatformMessage message) {
		if (this.inboundPayloadConsumer != null) {
			this.inboundPayloadConsumer.accept(message);
		}
	}

	final void handleException(Throwable e) {
		if (this.exceptionHandler != null) {
			this.exceptionHandler.handle(e);
		}
	}

	final void enterSendingPhase() {
		this.phase = PHASE_SENDING;
		PLOG.normal.debug("Connector is in Sending Phase");
	}

	final void enterReceivingPhase() {
		this.phase = PHASE_RECEIVING;
		PLOG.normal.debug("Connector is in Receiving Phase");
	}

	/**
	 * True only after enterSendingPhase and until enterReceivingPhase replaces it; no method here
	 * returns the phase to idle.
	 */
	final boolean isSending() {
		if (this.phase == PHASE_SENDING) {
			return true;
		} else {
			return false;
		}
	}

	final boolean isReceiving() {
		if (this.phase == PHASE_RECEIVING) {
			return true;
		} else {
			return false;
		}
	}
}
