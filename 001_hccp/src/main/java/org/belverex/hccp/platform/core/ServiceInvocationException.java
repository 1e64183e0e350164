/*
 * Checked failure raised when a call reaches the service but the reply is null, unparseable or an
 * invalid sequence.
 */
package org.belverex.hccp.platform.core;

public class ServiceInvocationException extends Exception {

    public ServiceInvocationException() {
        super();
    }

    public ServiceInvocationException(String message) {
        super(message);
    }

    public ServiceInvocationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceInvocationException(Throwable cause) {
        super(cause);
    }
}
