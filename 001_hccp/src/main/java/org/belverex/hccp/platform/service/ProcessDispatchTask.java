/*
 * Runs on a ring buffer worker thread to start one process. It adds one to the in-flight count,
 * installs completion and failure handlers that wrap the caller's own, and starts the graph walk.
 * If anything throws synchronously before the walk hands off, the catch takes the count back off,
 * marks the process ABORT, calls the caller's exception handler directly and reports the process.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.tx.ProcessResult;

final class ProcessDispatchTask implements Task {
	final DefaultProcessService  service;
	final ServiceProcess   process;
	final ActionHandler       actionHandler;
	final ProcessExceptionHandler exceptionHandler;

	ProcessDispatchTask(DefaultProcessService service, ServiceProcess process, ActionHandler actionHandler, ProcessExceptionHandler exceptionHandler) {
		this.service          = service;
		this.process          = process;
		this.actionHandler    = actionHandler;
		this.exceptionHandler = exceptionHandler;
	}

	@Override public void run() {
		try {
			service.inFlightCount.incrementAndGet();
			// Kept on the process, so a flow resumed after an async node ends through them too.
			process.setStageTransition(new ProcessCompletionHandler(this));
			process.setExceptionHandler(new ProcessFailureHandler(this));
			service.executeProcess(process, process.getStageTransition(), process.getExceptionHandler());
		} catch (Throwable e) {
			PLOG.normal.exception(e, "DISPATCH_PROCESS");
			service.inFlightCount.decrementAndGet();
			process.setProcessResult(ProcessResult.ABORT);
			try {
				// Errors from the caller's handler are only logged, so the report below still
				// runs.
				exceptionHandler.handle(process, e, "DISPATCH_PROCESS");
			} catch (Throwable e1) {
				PLOG.critical.warn("Exception occurred in ProcessExceptionHandler, we can do NOTHING except sigh...");
				PLOG.critical.warn(e1.getMessage(), e1);
			}
			service.reportProcess(process);
		}
	}
}
