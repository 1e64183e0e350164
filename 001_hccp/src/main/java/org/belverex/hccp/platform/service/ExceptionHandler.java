package org.belverex.hccp.platform.service;

/**
 * Receives each exception along with the name of the component that raised it.
 */
public interface ExceptionHandler {

    /**
     * Push an exception into Context.
     *
     * @param e      the exception.
     * @param source Component that raises the exception.
     */
    void handle(Throwable e, String source);

}
