/*
 * Platform exception type for a failed internal lock acquisition. Its four constructors pass
 * through to PlatformException's no-arg, message, message-with-cause and cause forms.
 */
package org.belverex.hccp.platform.common.dci;

import org.belverex.hccp.platform.common.PlatformException;

public class PlatformInternalLockAcquireException extends PlatformException {

    public PlatformInternalLockAcquireException() {

    }

    public PlatformInternalLockAcquireException(String message) {

        super(message);
    }

    public PlatformInternalLockAcquireException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlatformInternalLockAcquireException(Throwable cause) {

        super(cause);
    }
}
