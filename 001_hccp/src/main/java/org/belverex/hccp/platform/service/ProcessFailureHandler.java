/*
 * Failure handler installed on each dispatched process: it takes one off the in-flight count,
 * marks the process ABORT and passes the error to the caller's handler, logging and swallowing
 * that handler's own errors. It then sets the generic EX status code and message and reports the
 * process.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.PlatformStatus;
import org.belverex.hccp.platform.common.tx.ProcessResult;

final class ProcessFailureHandler extends ProcessExceptionHandler {
	private ProcessDispatchTask dispatchTask;

	ProcessFailureHandler(ProcessDispatchTask dispatchTask) {
		this.dispatchTask = dispatchTask;
	}

	@Override public void handle(Process processInstance, Throwable e, String stage) {
		dispatchTask.service.inFlightCount.decrementAndGet();
		dispatchTask.process.setProcessResult(ProcessResult.ABORT);
		try {
			dispatchTask.exceptionHandler.handle(processInstance, e, stage);
		} catch (Throwable e1) {
			PLOG.critical.warn("Exception occurred in ProcessExceptionHandler, we can do NOTHING except sigh...");
			PLOG.critical.warn(e1.getMessage(), e1);
		}
		// Status and report use the dispatched process, not the processInstance argument.
		dispatchTask.process.setStatusCode(PlatformStatus.EX.code());
		dispatchTask.process.setStatusMessage(PlatformStatus.EX.message());
		dispatchTask.service.reportProcess(dispatchTask.process);
	}
}
