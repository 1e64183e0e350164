/*
 * Holds a bean id string constant shared within the service package.
 */
package org.belverex.hccp.platform.service;

public class ServiceInternalConst {

	public static final String BEAN_ID_AUTO_SERVICE_CONNECTOR_MANAGER = "autoServiceConnectorManager";
}
