package org.belverex.hccp.management.common;

/**
 * Takes the whole service instance online.
 */
public class ManagementCommandServiceInstanceOnline extends ManagementCommand {
}
