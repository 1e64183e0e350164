/*
 * Reusable ring-buffer slot holding one queued ExternalProcess and its exception handler; FACTORY
 * lets the Disruptor preallocate every slot.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.EventFactory;

import org.apache.commons.lang3.StringUtils;

final class ProcessEvent {
    static final EventFactory<ProcessEvent> FACTORY = new EventFactory<ProcessEvent>() {
        @Override
        public ProcessEvent newInstance() {
            return new ProcessEvent();
        }
    };

    private ExternalProcess process;
    private ProcessExceptionHandler exceptionHandler;
    private String traceNo;

    ProcessEvent() {
    }

    final ExternalProcess getProcess() {
        return this.process;
    }

    final void setProcess(ExternalProcess process) {
        this.process = process;
    }

    final ProcessExceptionHandler getExceptionHandler() {
        return this.exceptionHandler;
    }

    final void setExceptionHandler(ProcessExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    final String getTraceNo() {
        return this.traceNo;
    }

    final void setTraceNo(String traceNo) {
        // trimToEmpty turns null into an empty string and strips surrounding whitespace.
        this.traceNo = StringUtils.trimToEmpty(traceNo);
    }

    /**
     * Called after each run so that a slot holds no references between uses; traceNo returns to
     * null, not to the empty string the setter would give.
     */
    final void reset() {
        this.process = null;
        this.exceptionHandler = null;
        this.traceNo = null;
    }
}
