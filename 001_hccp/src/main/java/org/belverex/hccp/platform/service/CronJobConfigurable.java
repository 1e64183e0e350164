package org.belverex.hccp.platform.service;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.configuration.ConfigurationInstance;
import org.belverex.hccp.configuration.ConfigurationMeta;
import org.belverex.hccp.configuration.DynamicConfigurable;
import org.belverex.hccp.configuration.platform.service.CronSchedule;
import org.belverex.hccp.platform.common.PLOG;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * Ties a Quartz job to a dynamic configuration entry. getConfigurationMeta describes a
 * CronSchedule entry by code and path. Each refreshed CronSchedule deletes the job keyed by the
 * configuration code and, when its value holds a cron expression, schedules a ScheduledJobStub
 * with it, so a blank value only removes the job. setConfigurationCode must run before any
 * scheduling call because it builds the job key, and setScheduler must supply the scheduler.
 * tryAcquire and release form a non-blocking running flag.
 */
final class CronJobConfigurable implements DynamicConfigurable {

	private String jobName;

	private String configurationPath;

	private String configurationCode;

	private String description;

	private boolean onMasterOnly = true;

	private boolean exclusive = true;

	private String cronExpression = null;

	private Scheduler scheduler;

	private ConfigurationMeta configurationMeta = null;

	/**
	 * Built by setConfigurationCode; the same code string names both the job and its trigger.
	 */
	private JobKey jobKey = null;

	private AtomicBoolean running = new AtomicBoolean(false);

	final String getJobName() {
		return this.jobName;
	}

	final void setJobName(String jobName) {
		this.jobName = jobName;
	}

	final String getConfigurationPath() {
		return this.configurationPath;
	}

	final void setConfigurationPath(String configurationPath) {
		this.configurationPath = configurationPath;
	}

	final String getConfigurationCode() {
		return this.configurationCode;
	}

	final void setConfigurationCode(String configurationCode) {
		this.configurationCode = configurationCode;
		// Changing the code also rebuilds the key, so later delete and schedule calls target the
		// job named by the new code.
		this.jobKey = new JobKey(configurationCode);
	}

	final String getDescription() {
		return this.description;
	}

	final void setDescription(String description) {
		this.description = description;
	}

	final boolean isOnMasterOnly() {
		return onMasterOnly;
	}

	final void setOnMasterOnly(boolean onMasterOnly) {
		this.onMasterOnly = onMasterOnly;
	}

	final boolean isExclusive() {
		return exclusive;
	}

	final void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	final String getCronExpression() {
		return cronExpression;
	}

	final void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	final void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * Only the call that flips the flag from false to true gets true; further calls get false
	 * until release runs.
	 */
	final boolean tryAcquire() {
		return this.running.compareAndSet(false, true);
	}

	final void release() {
		this.running.set(false);
	}

	@Override
	public final ConfigurationMeta getConfigurationMeta() {
		// Built once from the code and path current at the first call; later changes to either are
		// not reflected.
		if (this.configurationMeta == null) {
			this.configurationMeta = ConfigurationMeta.create(CronSchedule.class, this.configurationCode,
					this.configurationPath);
		}
		return this.configurationMeta;
	}

	@Override
	public final void refreshConfiguration(ConfigurationInstance configurationInstance) {
		// Configuration instances of any other type are ignored and leave the current schedule in
		// place.
		if (configurationInstance instanceof CronSchedule) {
			this.reschedule((CronSchedule) configurationInstance);
		}
	}

	final void reschedule(CronSchedule cronSchedule) {
		// Null or whitespace-only values become null, which leaves the job deleted and not
		// rescheduled.
		String cronExpression = StringUtils.trimToNull(cronSchedule.getValue());
		try {
			// 删除原来的任务
			this.scheduler.deleteJob(this.jobKey);
		} catch (SchedulerException e) {
			PLOG.critical.warn("delete job {} error", this.jobKey);
			PLOG.critical.warn(e.getMessage(), e);
		}

		// 准备重新调度
		if (cronExpression != null) {
			// 如果存在调度变更
			try {
				// With do-nothing misfire handling, fire times missed while the scheduler could
				// not run are skipped and the trigger waits for its next time.
				Trigger trigger = TriggerBuilder.newTrigger().withIdentity(this.configurationCode)
						.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)
								.withMisfireHandlingInstructionDoNothing())
						.build();
				// The configuration code travels in the job data under JOB_CODE, so the job
				// instance can tell which entry fired.
				JobDetail jobDetail = JobBuilder.newJob().withIdentity(this.jobKey).usingJobData("JOB_CODE", configurationCode)
						.ofType(ScheduledJobStub.class).build();
				Date scheduling = this.scheduler.scheduleJob(jobDetail, trigger);
				PLOG.normal.debug("Job {} scheduled at {}", configurationCode, scheduling);
			} catch (Throwable e) {
				// This branch is also reached on an unparsable cron expression; the old job was
				// deleted above, so after this no job remains for the code.
				PLOG.critical.warn("schedule job {} error", this.jobKey);
				PLOG.critical.warn(e.getMessage(), e);
			}
		}
	}

	@Override
	public final void invalidateConfiguration() {
		try {
			this.scheduler.deleteJob(this.jobKey);
		} catch (SchedulerException e) {
			PLOG.critical.warn("delete job {} error", this.jobKey);
			PLOG.critical.warn(e.getMessage(), e);
		}
	}

	final void unschedule() {
		try {
			// 删除原来的任务
			this.scheduler.deleteJob(this.jobKey);
		} catch (SchedulerException e) {
			PLOG.critical.warn("delete job {} error", this.jobKey);
			PLOG.critical.warn(e.getMessage(), e);
		}
	}
}
