/*
 * A ServiceException subtype whose four constructors pass message and cause unchanged to the
 * parent, so callers can catch this case separately.
 */
package org.belverex.hccp.platform.service;

public class ServiceConfigurationException extends ServiceException {
    public ServiceConfigurationException() {
    }

    public ServiceConfigurationException(String message) {
        super(message);
    }

    public ServiceConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceConfigurationException(Throwable cause) {
        super(cause);
    }
}
