/*
 * Read-only view of the cron text held by CronScheduleCI.
 */
package org.belverex.hccp.configuration.platform.service;

public interface CronSchedule {
	String getValue();
}
