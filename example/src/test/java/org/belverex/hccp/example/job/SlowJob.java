/*
 * Logs a begin line, blocks its thread for 2.5 s, then logs an end line and finishes with SUCCESS.
 * Overlapping runs show up as interleaved begin and end lines.
 */
package org.belverex.hccp.example.job;

import org.belverex.hccp.platform.common.job.JobParameters;
import org.belverex.hccp.platform.common.job.JobResult;
import org.belverex.hccp.platform.common.job.JobScheduleConfiguration;
import org.belverex.hccp.platform.service.ApplicationJob;
import org.belverex.hccp.platform.service.ScheduledJob;

/**
 * An exclusive job on every node that runs longer than its cron's period.
 */
@JobScheduleConfiguration(code = "SLOW", path = "/job/slow", name = "Slow", onMasterOnly = false)
public class SlowJob extends ApplicationJob implements ScheduledJob {

	@Override
	protected void start(JobParameters params) {
		writeLog(l -> l.info("SLOW begin"));
		try {
			Thread.sleep(2500);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the job still logs its end line and finishes.
			Thread.currentThread().interrupt();
		}
		writeLog(l -> l.info("SLOW end"));
		finish(JobResult.SUCCESS, "slept");
	}
}
