package org.belverex.hccp.platform.service;

/**
 * One level of a ManagedLogger; each line carries the trace number of its transaction or process.
 */
public interface ManagedLoggerLevel {

    public void debug(String message);

    public void info(String message);

    public void warn(String message);

    public void error(String message);

    public void error(String message, Throwable e);
}
