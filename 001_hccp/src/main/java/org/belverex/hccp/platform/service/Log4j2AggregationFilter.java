/*
 * Log4j2 filter that matches an event only when its level is at or above a threshold and its
 * logger name is in a fixed set. It returns the configured onMatch or onMismatch result. Every
 * filter overload reduces to the same check on logger name and level, and ignores markers, message
 * text, parameters and throwables.
 */
package org.belverex.hccp.platform.service;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

public class Log4j2AggregationFilter extends AbstractFilter {

    private Level level;
    /**
     * Filled once by the constructor. Names match exactly, so a child logger does not match its
     * parent's entry, and duplicate names collapse into one.
     */
    private Set<String> loggerNames = new HashSet<String>();

    public Log4j2AggregationFilter(Level level, String... loggerNames) {
        this.level = level;
        Collections.addAll(this.loggerNames, loggerNames);
    }

    private Result resultFor(String loggerName, Level level) {
        // isMoreSpecificThan counts an equal level as well. With a WARN threshold, WARN and ERROR
        // from a listed logger match, while INFO or an unlisted logger gets onMismatch.
        if (level.isMoreSpecificThan(this.level) && loggerNames.contains(loggerName)) {
            return onMatch;
        }
        return onMismatch;
    }

    @Override
    public Result filter(LogEvent event) {
        return resultFor(event.getLoggerName(), event.getLevel());
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, Message msg, Throwable t) {
        return resultFor(logger.getName(), level);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, Object msg, Throwable t) {
        return resultFor(logger.getName(), level);
    }

    @Override
    public Result filter(Logger logger, Level level, Marker marker, String msg, Object... params) {
        return resultFor(logger.getName(), level);
    }
}
