/*
 * Unchecked base error of the platform; MessageException extends it, and LettuceSupport throws it
 * when no Redis pool is set.
 */
package org.belverex.hccp.platform.common;

/**
 * 平台异常
 *
 */
public class PlatformException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PlatformException() {
        super();
    }

    public PlatformException(String message) {
        super(message);
    }

    public PlatformException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlatformException(Throwable cause) {
        super(cause);
    }
}
