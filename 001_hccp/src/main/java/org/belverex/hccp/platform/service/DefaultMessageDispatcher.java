/*
 * Entry step of the transaction service: each incoming message gets a new primary trace number,
 * the service ID and a timestamp on its context before enqueue hands it on. Platform messages take
 * the same path, wrapped in a sender that turns the final status code into the platform message's
 * own status before the platform sender gets it.
 */
package org.belverex.hccp.platform.service;

import java.util.Collection;

import org.belverex.hccp.configuration.DynamicConfigurable;
import org.belverex.hccp.platform.common.PlatformStatus;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.MessageContext;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

/**
 * 交易服务：监听器收到的消息在此打上主交易信息后进入异步调度
 */
final class DefaultMessageDispatcher extends MessageDispatcher {
	private TraceNoGenerator traceNoProvider;

	/**
	 * Both providers must be set before the first dispatch, since generateTraceNo and
	 * dispatchMessage use them directly and an unset one gives NullPointerException.
	 */
	final void setPlatformTraceNoProvider(TraceNoGenerator traceNoProvider) {this.traceNoProvider = traceNoProvider;}
	final void setDateTimeProvider(TimestampSource dateTimeProvider) {this.timestampSource = dateTimeProvider;}

	/**
	 * 主交易跟踪号、服务ID与时间戳在消息进入服务时设置，runTransaction由此初始化交易
	 */
	@Override
	final void dispatchMessage(Message message, ResponseMessageSender sender) {
		MessageContext messageCtx = message.getMessageContext();
		messageCtx.setPrimaryTraceNo(generateTraceNo());
		messageCtx.setPrimaryServiceId(getServiceId());
		messageCtx.setPrimaryTimestamp(this.timestampSource.getTimestamp());
		enqueue(message, sender);
	}

	/**
	 * 平台消息本身即是Message，应答按平台消息交回，处理结果记为平台状态
	 */
	@Override
	final void dispatchPlatformMessage(PlatformMessage message, PlatformMessageSender sender) {
		dispatchMessage((Message) message, new ResponseMessageSender() {
			@Override
			public void sendResponse(Message msg) {
				// The response must be a PlatformMessage, or this cast throws ClassCastException.
				PlatformMessage response = (PlatformMessage) msg;
				// SVC-00000 is PlatformStatus.OK's code; a null or any other status code takes the
				// exception branch with the status message.
				if ("SVC-00000".equals(msg.getMessageContext().getStatusCode())) {
					response.builder().setPlatformStatus(PlatformStatus.OK);
				} else {
					response.builder().setPlatformException(msg.getMessageContext().getStatusMessage());
				}
				sender.sendResponse(response);
			}

			@Override
			public void closeWithoutResponse() {
				sender.closeWithoutResponse();
			}
		});
	}

	@Override
	final String generateTraceNo() {
		return this.traceNoProvider.createTraceNo(getServiceId());
	}

	@Override public void run() {}
	@Override void shutdown() {this.closing = true;}
	/**
	 * Callers receive null, not an empty collection.
	 */
	@Override Collection<DynamicConfigurable> getDynamicConfigurables() {return null;}
}
