package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;

/**
 * 带流水号的日志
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

    void setPrimaryTraceNo(String primaryTraceNo) {
        this.traceNo = primaryTraceNo;
    }

    private String line(String message) {
        return String.format("PTN[%s] %s", this.traceNo, message);
    }

    @Override
    public void debug(String message) {
        this.logger.debug(line(message));
    }

    @Override
    public void info(String message) {
        this.logger.info(line(message));
    }

    @Override
    public void warn(String message) {
        this.logger.warn(line(message));
    }

    @Override
    public void error(String message) {
        this.logger.error(line(message));
    }

    @Override
    public void error(String message, Throwable e) {
        this.logger.error(line(message), e);
    }
}
