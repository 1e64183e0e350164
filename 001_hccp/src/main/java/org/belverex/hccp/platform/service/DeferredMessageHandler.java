/*
 * Defers a connector context's inbound delivery and exception handling through a TransactionFlow.
 * Each call becomes a step named "inbound" or "exception", and that step later runs the base
 * behaviour instead of calling the callback immediately.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

/**
 * 后续消息处理器
 */
final class DeferredMessageHandler<T extends Message> extends ConnectorContextHolder<T> {
	private TransactionFlow stageRunner;

	DeferredMessageHandler(TransactionFlow stageRunner) {
		this.stageRunner = stageRunner;
	}

	@Override
	final void deliverInbound(final T message) {
		stageRunner.proceedWith(new AbstractInvocation() {
			@Override
			public void invoke() {
				// The qualified super call reaches the base method; calling deliverInbound on this
				// would re-enter the override and queue the step again.
				DeferredMessageHandler.super.deliverInbound(message);
			}
		}, "inbound");
	}

	@Override
	final void handleException(final Throwable throwable) {
		stageRunner.proceedWith(new AbstractInvocation() {
			@Override
			public void invoke() {
				DeferredMessageHandler.super.handleException(throwable);
			}
		}, "exception");
	}
}
