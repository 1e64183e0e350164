/*
 * Holds what a connector needs for one exchange: the outbound payload supplier, the inbound
 * payload consumer, an exception handler, three timeouts in seconds and whether a reply is read.
 * The setters return this so calls can be chained. The connector pulls the payload with
 * takeOutboundPayload and pushes a reply or an error through deliverInbound and handleException.
 * Each of these does nothing when no callback is registered. It records its progress with the
 * phase methods.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.ctx.ConnectorExceptionHandler;
import org.belverex.hccp.platform.common.ctx.ConnectorInboundPayloadConsumer;
import org.belverex.hccp.platform.common.ctx.ConnectorOutboundPayloadSupplier;
import org.belverex.hccp.platform.common.msg.Message;

/**
 * 连接器上下文
 */
class ConnectorContextImpl<T extends Message> implements ConnectorContext<T> {
	/**
	 * Phase starts at IDLE, and only the two enter methods change it. Nothing in this class sets
	 * it back to IDLE.
	 */
	private static final int IDLE = 0;

	private static final int SENDING = 1;

	private static final int RECEIVING = 2;

	private ConnectorOutboundPayloadSupplier<T> outboundSupplier;

	@Override
	public final ConnectorContext<T> setOutboundPayloadSupplier(ConnectorOutboundPayloadSupplier<T> outboundSupplier) {
		this.outboundSupplier = outboundSupplier;
		return this;
	}

	private ConnectorInboundPayloadConsumer<T> inboundConsumer = null;

	@Override
	public final ConnectorContext<T> setInboundPayloadConsumer(ConnectorInboundPayloadConsumer<T> inboundConsumer) {
		this.inboundConsumer = inboundConsumer;
		return this;
	}

	private ConnectorExceptionHandler errorHandler = null;

	@Override
	public final ConnectorContext<T> setExceptionHandler(ConnectorExceptionHandler errorHandler) {
		this.errorHandler = errorHandler;
		return this;
	}

	/**
	 * All three timeouts default to 0 and are stored as given, with no range check.
	 */
	private int connectTimeoutSeconds = 0;

	final int getConnectTimeoutInSeconds() {
		return this.connectTimeoutSeconds;
	}

	@Override
	public final void setConnectTimeoutInSeconds(int connectTimeoutInSeconds) {
		this.connectTimeoutSeconds = connectTimeoutInSeconds;
	}

	private int sendTimeoutSeconds = 0;

	final int getSendTimeoutSeconds() {
		return sendTimeoutSeconds;
	}

	@Override
	public final void setSendTimeoutSeconds(int sendTimeoutSeconds) {
		this.sendTimeoutSeconds = sendTimeoutSeconds;
	}

	private int receiveTimeoutSeconds = 0;

	final int getReceiveTimeoutSeconds() {
		return receiveTimeoutSeconds;
	}

	@Override
	public final void setReceiveTimeoutSeconds(int receiveTimeoutSeconds) {
		this.receiveTimeoutSeconds = receiveTimeoutSeconds;
	}

	//
	// 获取要发送的载荷
	//
	final T takeOutboundPayload() {
		// Returns null when no supplier is registered, so callers must cope with a missing
		// payload.
		if (outboundSupplier != null) {
			return outboundSupplier.getOutboundPayload();
		} else {
			return null;
		}
	}

	/**
	 * Not final so that subclasses can defer delivery. Here the consumer is called at once on the
	 * caller's thread, and the payload is dropped silently if no consumer is set.
	 */
	void deliverInbound(T payload) {
		if (inboundConsumer != null) {
			inboundConsumer.accept(payload);
		}
	}

	void handleException(Throwable throwable) {
		if (errorHandler != null) {
			errorHandler.handle(throwable);
		}
	}

	//
	// 阶段控制
	//
	private int phase = IDLE;

	/**
	 * No check on the current phase, so sending may follow receiving or the reverse. Each switch
	 * writes a debug line.
	 */
	final void enterSendingPhase() {
		this.phase = SENDING;
		PLOG.normal.debug("Connector is in Sending Phase");
	}

	final void enterReceivingPhase() {
		this.phase = RECEIVING;
		PLOG.normal.debug("Connector is in Receiving Phase");
	}

	final boolean isSending() {
		if (this.phase == SENDING) {
			return true;
		} else {
			return false;
		}
	}

	final boolean isReceiving() {
		if (this.phase == RECEIVING) {
			return true;
		} else {
			return false;
		}
	}

	//
	// 是否接收回应报文
	//
	private boolean acquireResponse = true;

	@Override
	public final void setAcquireResponse(boolean acquireResponse) {
		this.acquireResponse = acquireResponse;
	}

	final boolean isAcquireResponse() {
		return this.acquireResponse;
	}

}
