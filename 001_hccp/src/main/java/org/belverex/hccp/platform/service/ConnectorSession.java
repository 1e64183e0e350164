/*
 * Links one connector exchange to the ServiceProcess that owns it. It holds the timeouts, a phase
 * flag and three callbacks, and its chained setters choose which supplier, consumer and handler
 * receive outbound-payload requests, inbound messages and exceptions. Each forwarding method calls
 * its callback without a null check, so the callback must be set first. The phase starts idle and
 * changes only through enterSendingPhase and enterReceivingPhase; nothing in this class sets it
 * back to idle.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ctx.ConnectorExceptionHandler;
import org.belverex.hccp.platform.common.ctx.ConnectorInboundPayloadConsumer;
import org.belverex.hccp.platform.common.ctx.ConnectorOutboundPayloadSupplier;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

/**
 * CONNECTOR's SESSION
 *
 */
final class ConnectorSession {
	
	private ServiceProcess owner;
	
	private ConnectorExceptionHandler exceptionHandler;
	private ConnectorInboundPayloadConsumer<PlatformMessage> inboundConsumer;
	private ConnectorOutboundPayloadSupplier<PlatformMessage> outboundSupplier;
	/**
	 * A session is in exactly one of these phases, starting at PHASE_IDLE. Until a phase is
	 * entered, isSendingPhase and isReceivingPhase both return false.
	 */
	private static final int PHASE_IDLE = 0;
	private static final int PHASE_SENDING = 1;
	private static final int PHASE_RECEIVING = 2;
	
	ConnectorSession(ServiceProcess owner) {
		this.owner = owner;
	}
	
	/**
	 * Each timeout defaults to 0 and is stored exactly as given, with no range check.
	 */
	private int connectTimeoutInSeconds = 0;
	private int sendTimeoutSeconds = 0;
	private int receiveTimeoutSeconds = 0;
	private int phase = PHASE_IDLE;
	
	public final ConnectorSession setOutboundPayloadSupplier(ConnectorOutboundPayloadSupplier<PlatformMessage> supplier) {
		this.outboundSupplier = supplier;
		return this;
	}
	
	public final ConnectorSession setInboundPayloadConsumer(ConnectorInboundPayloadConsumer<PlatformMessage> consumer) {
		this.inboundConsumer = consumer;
		return this;
	}
	
	public final ConnectorSession setExceptionHandler(ConnectorExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
		return this;
	}
	
	final int getConnectTimeoutInSeconds() {
		return this.connectTimeoutInSeconds;
	}
	
	public final void setConnectTimeoutInSeconds(int connectTimeoutInSeconds) {
		this.connectTimeoutInSeconds = connectTimeoutInSeconds;
	}
	
	final int getSendTimeoutSeconds() {
		return this.sendTimeoutSeconds;
	}
	
	public final void setSendTimeoutSeconds(int sendTimeoutSeconds) {
		this.sendTimeoutSeconds = sendTimeoutSeconds;
	}
	
	final int getReceiveTimeoutSeconds() {
		return this.receiveTimeoutSeconds;
	}
	
	public final void setReceiveTimeoutSeconds(int receiveTimeoutSeconds) {
		this.receiveTimeoutSeconds = receiveTimeoutSeconds;
	}
	
	public final PlatformMessage getOutboundPayload() {
		return outboundSupplier.getOutboundPayload();
	}
	
	public final void setInboundPayload(PlatformMessage message) {
		inboundConsumer.accept(message);
	}
	
	public final void onExceptionCaught(Throwable cause) {
		exceptionHandler.handle(cause);
	}
	
	final void enterSendingPhase() {
		this.phase = PHASE_SENDING;
		PLOG.normal.debug("Connector is in Sending Phase");
	}
	
	final void enterReceivingPhase() {
		this.phase = PHASE_RECEIVING;
		PLOG.normal.debug("Connector is in Receiving Phase");
	}
	
	final boolean isSendingPhase() {
		if (phase == PHASE_SENDING) {
			return true;
		}
		return false;
	}
	
	final boolean isReceivingPhase() {
		if (phase == PHASE_RECEIVING) {
			return true;
		}
		return false;
	}
	
	/**
	 * Static helper that reads the trace number from the owning process. A null context, or a
	 * session built with a null owner, throws NullPointerException here.
	 */
	static String getTraceNo(ConnectorSession context) {
		return context.owner.getTraceNo();
	}
}
