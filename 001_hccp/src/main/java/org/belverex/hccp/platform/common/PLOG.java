/*
 * Log4j logger wrapper with five static category loggers that keep the full Log4j API and add
 * exception, logging at ERROR with a trace tag before the message.
 */
package org.belverex.hccp.platform.common;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.ExtendedLoggerWrapper;

/**
 * 平台日志
 *
 */
public final class PLOG extends ExtendedLoggerWrapper {

    private static final long serialVersionUID = 1L;

    private static final String FQCN = PLOG.class.getName();

    public static final PLOG core = create("org.belverex.hccp.platform.core");
    public static final PLOG critical = create("org.belverex.hccp.platform.critical");
    public static final PLOG management = create("org.belverex.hccp.platform.management");
    public static final PLOG normal = create("org.belverex.hccp.platform.normal");
    public static final PLOG dev = create("org.belverex.hccp.platform.dev");

    private static PLOG create(String name) {
        // Holds only if the bound Log4j implementation returns an ExtendedLogger.
        ExtendedLogger logger = (ExtendedLogger) LogManager.getLogger(name);
        return new PLOG(logger);
    }

    private PLOG(ExtendedLogger logger) {
        super(logger, logger.getName(), logger.getMessageFactory());
    }

    /**
     * 记录异常, 标签用于关联应答与日志
     */
    public void exception(Throwable e, String tag) {
        // Passing FQCN makes Log4j report the caller of exception as location; e.g. tag T and
        // message boom log [T] boom.
        logIfEnabled(FQCN, Level.ERROR, null, String.format("[%s] %s", tag, e.getMessage()), e);
    }
}
