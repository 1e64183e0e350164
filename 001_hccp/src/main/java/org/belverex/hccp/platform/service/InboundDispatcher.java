/*
 * Context that routes inbound messages and exceptions through the executor's proceedTo, tagged
 * "inbound" or "exception". The inherited delivery therefore runs inside that call and not
 * directly.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

final class InboundDispatcher<T extends Message> extends ConnectorContextHolder<T> {

	private MessageService executor = null;

	InboundDispatcher(MessageService executor) {
		this.executor = executor;
	}

	@Override
	final void deliverInbound(final T message) {
		executor.proceedTo(new AbstractInvocation() {

			@Override
			public void invoke() {
				// The qualified super call reaches the parent delivery from inside the anonymous
				// class.
				InboundDispatcher.super.deliverInbound(message);
			}

		}, "inbound");
	}

	@Override
	final void handleException(final Throwable e) {
		executor.proceedTo(new AbstractInvocation() {

			@Override
			public void invoke() {
				InboundDispatcher.super.handleException(e);
			}

		}, "exception");
	}

}
