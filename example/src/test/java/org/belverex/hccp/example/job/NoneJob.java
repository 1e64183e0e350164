/*
 * Logs one line and finishes with SUCCESS within start. onMasterOnly is false and exclusive keeps
 * the annotation's default; the annotation itself carries no cron.
 */
package org.belverex.hccp.example.job;

import org.belverex.hccp.platform.common.job.JobParameters;
import org.belverex.hccp.platform.common.job.JobResult;
import org.belverex.hccp.platform.common.job.JobScheduleConfiguration;
import org.belverex.hccp.platform.service.ApplicationJob;
import org.belverex.hccp.platform.service.ScheduledJob;

/**
 * A job whose cron is never configured.
 */
@JobScheduleConfiguration(code = "NONE", path = "/job/none", name = "None", onMasterOnly = false)
public class NoneJob extends ApplicationJob implements ScheduledJob {

	@Override
	protected void start(JobParameters params) {
		writeLog(l -> l.info("NONE ran"));
		finish(JobResult.SUCCESS, "ran");
	}
}
