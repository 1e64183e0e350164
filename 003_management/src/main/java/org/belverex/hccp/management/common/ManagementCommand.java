package org.belverex.hccp.management.common;

/**
 * Base type of the commands an agent passes to its command listener.
 */
public class ManagementCommand {
}
