/*
 * Logs through one PLOG while the held trace number sits in Log4j's ThreadContext under TraceNo,
 * so each line carries it; the value is put before and removed after every call.
 */
package org.belverex.hccp.platform.service;

import org.apache.logging.log4j.ThreadContext;
import org.belverex.hccp.platform.common.PLOG;

/**
 * 带流水号的日志: 流水号在日志上下文的TraceNo中
 *
 */
final class ProcessLogger implements ManagedLoggerLevel {

    private final PLOG logger;
    private String traceNo;

    ProcessLogger(PLOG logger) {
        this.logger = logger;
    }

    void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    /**
     * Writes the same field as setTraceNo, so whichever setter ran last decides the trace number.
     */
    void setPrimaryTraceNo(String primaryTraceNo) {
        this.traceNo = primaryTraceNo;
    }

    private void log(Runnable r) {
        ThreadContext.put("TraceNo", this.traceNo);
        r.run();
        // Removes the key outright, so a TraceNo the caller had already put in the context is gone
        // after this call.
        ThreadContext.remove("TraceNo");
    }

    @Override
    public void debug(String message) {
        log(() -> this.logger.debug(message));
    }

    @Override
    public void info(String message) {
        log(() -> this.logger.info(message));
    }

    @Override
    public void warn(String message) {
        log(() -> this.logger.warn(message));
    }

    @Override
    public void error(String message) {
        log(() -> this.logger.error(message));
    }

    @Override
    public void error(String message, Throwable e) {
        log(() -> this.logger.error(message, e));
    }
}
