/*
 * Holds one private static String name constant.
 */
package org.belverex.hccp.platform.service;

final class ServiceConnectorNames {

    private static String AUTO_SERVICE_CONNECTOR_MANAGER = "autoServiceConnectorManager";

}
