/*
 * Builds tags EX-<simple class name>-<epoch millis>-<counter>; the shared counter starts at 1, so
 * tags made in one millisecond still differ.
 */
package org.belverex.hccp.platform.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 异常跟踪标签, 同一标签出现在应答和日志中
 *
 */
public abstract class ExceptionTraceTag {

    private static final AtomicLong counter = new AtomicLong();

    private ExceptionTraceTag() {

    }

    public static String generateTag(Throwable e) {
        return String.format("EX-%s-%d-%d", e.getClass().getSimpleName(), System.currentTimeMillis(), counter.incrementAndGet());
    }
}
