/*
 * Two int alarm priority constants in a class that cannot be instantiated.
 */
package org.belverex.hccp.platform.common;

/**
 * 告警信息优先级/级别
 *
 */
public abstract class AlarmMessagePriority {

    public static final int NORMAL = 1; // 一般告警
    public static final int SEVERE = 2; // 重要告警

    private AlarmMessagePriority() {

    }

}
