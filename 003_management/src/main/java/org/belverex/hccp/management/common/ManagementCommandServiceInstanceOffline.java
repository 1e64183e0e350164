package org.belverex.hccp.management.common;

/**
 * Takes the whole service instance offline.
 */
public class ManagementCommandServiceInstanceOffline extends ManagementCommand {
}
