/*
 * Platform exception type signalling that an internal lock already exists. Like the acquire
 * exception, it offers no-arg, message, message-with-cause and cause constructors, each passed
 * through to PlatformException.
 */
package org.belverex.hccp.platform.common.dci;

import org.belverex.hccp.platform.common.PlatformException;

public class PlatformInternalLockExistedException extends PlatformException {

    public PlatformInternalLockExistedException() {

    }

    public PlatformInternalLockExistedException(String message) {

        super(message);
    }

    public PlatformInternalLockExistedException(String message, Throwable cause) {

        super(message, cause);
    }

    public PlatformInternalLockExistedException(Throwable cause) {

        super(cause);
    }
}
