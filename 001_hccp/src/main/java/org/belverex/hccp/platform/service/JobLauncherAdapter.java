/*
 * Adapts a JobService to both launcher interfaces; submit and asyncLaunch each forward the job,
 * handler and thread key unchanged to the holder's current job scheduler.
 */
package org.belverex.hccp.platform.service;

final class JobLauncherAdapter implements JobAsyncLauncher, JobExecutor {

	private JobService holder = null;

	JobLauncherAdapter(JobService holder) {
		this.holder = holder;
	}

	@Override
	public final void submit(Job job, ExceptionHandler handler, String threadkey) {
		holder.getJobScheduler().submit(job, handler, threadkey);
	}

	@Override
	public final void asyncLaunch(Job job, ExceptionHandler handler, String threadkey) {
		holder.getJobScheduler().submit(job, handler, threadkey);
	}
}
