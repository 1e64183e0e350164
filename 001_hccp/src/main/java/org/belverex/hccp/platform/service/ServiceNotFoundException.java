/*
 * A ServiceException subtype; its four constructors forward message and cause unchanged to the
 * parent constructors.
 */
package org.belverex.hccp.platform.service;

public class ServiceNotFoundException extends ServiceException {
    public ServiceNotFoundException() {
    }

    public ServiceNotFoundException(String message) {
        super(message);
    }

    public ServiceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceNotFoundException(Throwable cause) {
        super(cause);
    }
}
