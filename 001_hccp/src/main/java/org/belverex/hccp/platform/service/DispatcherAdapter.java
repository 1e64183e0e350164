/*
 * Adapts an AsyncMessageDispatcher to the TransactionExecutor and TransactionAsyncLauncher
 * interfaces by forwarding each call to it.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

final class DispatcherAdapter implements TransactionAsyncLauncher, TransactionExecutor {
	private AsyncMessageDispatcher dispatcher = null;
	
	DispatcherAdapter(AsyncMessageDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
	
	@Override
	public final void submit(final Transaction transaction, final ExceptionHandler exceptionHandler, final String tag) {
		// The queue is fetched from the dispatcher on every call, and the tag is passed on
		// unchanged.
		dispatcher.getQueue().submit(transaction,exceptionHandler,tag);
	}
	
	@Override
	public final void asyncLaunch(final Message msg, final ExceptionHandler exceptionHandler) {
		dispatcher.submitAsync(msg, exceptionHandler);
	
	}
}
