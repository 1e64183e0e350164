/*
 * Defers a connector context's inbound delivery and exception handling. Instead of calling the
 * registered consumer or handler at once, each call is passed to the JobFlow as a step named
 * "inbound" or "exception", and that step later runs the base behaviour.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

/**
 * 本上下文异步输入消息处理器
 *
 */
final class DeferredConnectorContext<T extends Message> extends TraceNoConnectorContext<T> {
	//
	// 交易处理执行者
	//
	private JobFlow stageRunner;

	DeferredConnectorContext(JobFlow stageRunner) {
		this.stageRunner = stageRunner;
	}

	@Override
	final void deliverInbound(final T message) {
		stageRunner.proceedWith(new Invoker() {
			@Override
			public void invoke() {
				// The qualified super call reaches the base method; calling deliverInbound on this
				// would re-enter the override and queue the step again.
				DeferredConnectorContext.super.deliverInbound(message);
			}
		}, "inbound");
	}

	@Override
	final void handleException(final Throwable throwable) {
		stageRunner.proceedWith(new Invoker() {
			@Override
			public void invoke() {
				DeferredConnectorContext.super.handleException(throwable);
			}
		}, "exception");
	}
}
