/*
 * Takes a ConnectorSession for submission; what happens next depends on the implementation.
 */
package org.belverex.hccp.platform.service;

public interface ServiceConnector {
    void submit(ConnectorSession request);
}
