/*
 * Single shared wrapper around the Log4j logger for the application category, offering only debug,
 * info and error; Log is a callback type that receives that wrapper.
 */
package org.belverex.hccp.platform.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 应用日志, 流水号由调用者放在ThreadContext的TraceNo中
 *
 */
public final class AppLog {

    public static final AppLog logger = new AppLog(LogManager.getLogger("org.belverex.hccp.application"));

    public interface Log {
        void log(AppLog l);
    }

    private final Logger log;

    /**
     * Private, so the static logger is the only instance.
     */
    private AppLog(Logger log) {
        this.log = log;
    }

    public void debug(String message) {
        log.debug(message);
    }

    public void info(String message) {
        log.info(message);
    }

    public void error(String message, Throwable e) {
        log.error(message, e);
    }
}
