/*
 * Thread factory naming threads prefix plus a per-factory counter from 1, e.g. JDBC-DML-1 then
 * JDBC-DML-2; setThreadNamePrefix returns this and affects only threads made after it.
 */
package org.belverex.hccp.platform.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带名称前缀的线程工厂
 *
 */
public class ThreadCreator implements ThreadFactory {

    private final AtomicInteger threadCount = new AtomicInteger();
    private String threadNamePrefix = "HCCP-";

    public ThreadCreator setThreadNamePrefix(String threadNamePrefix) {
        this.threadNamePrefix = threadNamePrefix;
        return this;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, threadNamePrefix + threadCount.incrementAndGet());
    }
}
