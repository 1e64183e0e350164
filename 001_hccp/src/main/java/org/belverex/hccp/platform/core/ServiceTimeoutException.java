/*
 * Checked failure that the service client methods declare for requests that take too long.
 */
package org.belverex.hccp.platform.core;

public class ServiceTimeoutException extends Exception {

    public ServiceTimeoutException() {
        super();
    }

    public ServiceTimeoutException(String message) {
        super(message);
    }

    public ServiceTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceTimeoutException(Throwable cause) {
        super(cause);
    }
}
