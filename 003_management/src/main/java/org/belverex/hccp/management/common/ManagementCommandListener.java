/*
 * Callback through which an agent hands each received management command onward.
 */
package org.belverex.hccp.management.common;

public interface ManagementCommandListener {

	void onCommand(ManagementCommand command);
}
