/*
 * Contract for queues that accept processes and report spare capacity.
 */
package org.belverex.hccp.platform.service;

abstract class ProcessExecutorBase {
    abstract void submit(ExternalProcess process, ProcessExceptionHandler exceptionHandler, String traceNo);

    abstract boolean hasAvailableCapacity();
}
