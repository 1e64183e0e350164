/*
 * Holds a shared constant: the bean ID string autoConnectorManager.
 */
package org.belverex.hccp.platform.service;

public class ServiceConst {
    public static final String BEAN_ID_AUTO_CONNECTOR_MANAGER = "autoConnectorManager";
}
