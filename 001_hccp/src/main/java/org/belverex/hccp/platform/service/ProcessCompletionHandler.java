/*
 * Completion handler installed on each dispatched process: it takes one off the service's
 * in-flight count, runs the caller's success handler while logging and swallowing its errors, and
 * then reports the finished process to the service.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;

final class ProcessCompletionHandler extends ActionHandler {
	private ProcessDispatchTask dispatchTask;

	ProcessCompletionHandler(ProcessDispatchTask dispatchTask) {
		this.dispatchTask = dispatchTask;
	}

	@Override void handle(ServiceProcess finishedProcess) {
		dispatchTask.service.inFlightCount.decrementAndGet();
		try {
			dispatchTask.actionHandler.handle(finishedProcess);
		} catch (Throwable e) {
			PLOG.critical.warn("Exception occurred in ProcessFinalizer, we can do NOTHING except sigh...");
			PLOG.critical.warn(e.getMessage(), e);
		}
		dispatchTask.service.reportProcess(finishedProcess);
	}
}
