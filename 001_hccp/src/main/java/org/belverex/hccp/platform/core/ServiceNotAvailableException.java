/*
 * Checked failure raised by checkAvailable when no descriptor is ready or a pooled client lacks an
 * address.
 */
package org.belverex.hccp.platform.core;

public class ServiceNotAvailableException extends Exception {

    public ServiceNotAvailableException() {
        super();
    }

    public ServiceNotAvailableException(String message) {
        super(message);
    }

    public ServiceNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceNotAvailableException(Throwable cause) {
        super(cause);
    }
}
