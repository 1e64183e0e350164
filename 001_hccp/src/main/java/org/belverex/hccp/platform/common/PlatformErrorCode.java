/*
 * Non-instantiable holder of numeric error codes: -1 unknown, 1 exception, 2 timeout.
 */
package org.belverex.hccp.platform.common;

/**
 * 平台错误码
 *
 */
public abstract class PlatformErrorCode {

    public static final int Unknown = -1;
    public static final int Exception = 1;
    public static final int Timeout = 2;

    private PlatformErrorCode() {

    }
}
