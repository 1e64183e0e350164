/*
 * Reusable ring-buffer slot carrying one Transaction and its ExceptionHandler; FACTORY lets the
 * Disruptor create every slot up front.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.EventFactory;

import org.apache.commons.lang3.StringUtils;

final class TransactionEvent {
    static final EventFactory<TransactionEvent> FACTORY = new EventFactory<TransactionEvent>() {
        @Override
        public TransactionEvent newInstance() {
            return new TransactionEvent();
        }
    };

    private Transaction transaction;
    private ExceptionHandler exceptionHandler;
    private String traceNo;

    TransactionEvent() {
    }

    final Transaction getTransaction() {
        return this.transaction;
    }

    final void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    final ExceptionHandler getExceptionHandler() {
        return this.exceptionHandler;
    }

    final void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    final String getTraceNo() {
        return this.traceNo;
    }

    final void setTraceNo(String traceNo) {
        // Null becomes an empty string, and outer whitespace is stripped.
        this.traceNo = StringUtils.trimToEmpty(traceNo);
    }

    /**
     * Drops all references after a run; the trace number returns to null rather than to the
     * setter's empty string.
     */
    final void reset() {
        this.transaction = null;
        this.exceptionHandler = null;
        this.traceNo = null;
    }
}
