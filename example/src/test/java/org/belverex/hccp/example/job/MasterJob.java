/*
 * Logs one line and finishes with SUCCESS within start. exclusive is false, and onMasterOnly is
 * left at the annotation's default, unlike the other example jobs, which set it to false.
 */
package org.belverex.hccp.example.job;

import org.belverex.hccp.platform.common.job.JobParameters;
import org.belverex.hccp.platform.common.job.JobResult;
import org.belverex.hccp.platform.common.job.JobScheduleConfiguration;
import org.belverex.hccp.platform.service.ApplicationJob;
import org.belverex.hccp.platform.service.ScheduledJob;

/**
 * Runs on the master node only.
 */
@JobScheduleConfiguration(code = "MASTER", path = "/job/master", name = "Master", exclusive = false)
public class MasterJob extends ApplicationJob implements ScheduledJob {

	@Override
	protected void start(JobParameters params) {
		writeLog(l -> l.info("MASTER ran"));
		finish(JobResult.SUCCESS, "ran");
	}
}
