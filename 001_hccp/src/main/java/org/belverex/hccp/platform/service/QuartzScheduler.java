/*
 * Runs annotated Spring job beans on cron schedules through an embedded Quartz scheduler.
 * initialize starts Quartz, scans the Spring registry for ScheduledJob beans that carry
 * JobScheduleConfiguration, and records one CronJobConfigurable per code in the jobs map. run
 * later fetches each job's CronSchedule from the ConfigurationProvider and reschedules the job.
 * For every firing, Quartz creates a JobExecutor through BeanJobFactory. The executor reads
 * JOB_CODE from the job data, applies the master-only and exclusive checks, looks up the job bean
 * and passes it to submitJob together with release callbacks. Only initialize writes to the jobs
 * map; Quartz threads read it afterwards.
 */
package org.belverex.hccp.platform.service;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.configuration.ConfigurationProvider;
import org.belverex.hccp.configuration.DynamicConfigurable;
import org.belverex.hccp.configuration.platform.service.CronSchedule;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.PlatformException;
import org.belverex.hccp.platform.common.job.JobScheduleConfiguration;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

final class QuartzScheduler extends JobService {

	private Scheduler scheduler;
	private JobFactory jobFactory;
	private ConfigurationProvider configurationProvider;

	/**
	 * This is a non-static inner class, so each firing can reach the enclosing service's jobs map,
	 * applicationContext, isMaster and submitJob.
	 */
	final class JobExecutor implements org.quartz.Job {

		private JobExecutor() {

		}

		@Override
		public final void execute(JobExecutionContext context)
				throws JobExecutionException {
			Object value = null;
			String jobCode;

			// Each early return logs its own numbered marker: JOB_CODE missing (1), blank after
			// trimming (2), or not a key in jobs (3). In every one of these cases the firing does
			// nothing.
			value = context.getJobDetail().getJobDataMap().getString("JOB_CODE");
			if (value != null) {
				jobCode = StringUtils.trimToNull(value.toString());

				if (jobCode != null) {
					if (jobs.containsKey(jobCode) == false) {
						PLOG.critical.error("SJPS Oooops(3)");
						return;
					}
				} else {
					PLOG.critical.error("SJPS Oooops(2)");
					return;
				}
			} else {
				PLOG.critical.error("SJPS Oooops(1)");
				return;
			}

			final CronJobConfigurable jobConfigurable = jobs.get(jobCode);

			// A job that runs on the master only is skipped on non-master nodes.
			if ((jobConfigurable.isOnMasterOnly()) && (!isMaster())) {
				PLOG.normal.warn("Job can only run at MASTER NODE. {}", jobCode);
				return;
			}
			
			// A firing of an exclusive job that finds the permit taken is dropped rather than
			// queued, and the submitJob callbacks below release it.
			if ((jobConfigurable.isExclusive()) && (!jobConfigurable.tryAcquire())) {
				PLOG.normal.warn("Job is still running. {}", jobCode);
				return;
			}

			Job instance = null;

			// If the bean lookup fails, two schedules are removed: the flag on the thrown
			// exception unschedules the firing trigger, and unschedule removes the job's own
			// schedule. The job then stays silent until it is rescheduled.
			try {
				instance = applicationContext.getBean(jobConfigurable.getJobName(), Job.class);
				// Only AbstractJob instances receive the configuration code and description. Any
				// other Job type runs exactly as the container returns it.
				if (instance instanceof AbstractJob) {
					AbstractJob actualInstance = (AbstractJob) instance;
					actualInstance.setJobCode(jobConfigurable.getConfigurationCode());
					actualInstance.setJobName(jobConfigurable.getDescription());
				}
			} catch (Throwable e) {
				PLOG.normal.error("===========================================");
				PLOG.normal.error(e.getMessage(), e);
				PLOG.normal.error("Can't get bean of job [{}], job has been UN-scheduled", jobConfigurable.getConfigurationCode());
				PLOG.normal.error("-------------------------------------------");
				JobExecutionException exception;
				exception = new JobExecutionException();
				exception.unscheduleFiringTrigger();
				jobConfigurable.unschedule();
				throw exception;
			}

			try {
				submitJob(instance, new ExceptionHandler() {
					@Override
					public void handle(Throwable cause, String trace) {
						jobConfigurable.release();
						PLOG.normal.debug("Job {} exception with tag {}", jobCode, trace);
						PLOG.normal.debug(cause.getMessage(), cause);
					}
				}, new JobProcessingMethod() {

					@Override
					public void process() {
						jobConfigurable.release();
						PLOG.normal.debug("Job {} finished", jobCode);
					}

				}, new JobProcessingMethod() {
					@Override
					public void process() {
						jobConfigurable.release();
						PLOG.normal.debug("Job {} final", jobCode);
					}
				});
			} catch (Throwable e) {
				// If submitJob itself throws, the permit is released here and the error is logged.
				// The error is not rethrown to Quartz.
				jobConfigurable.release();
				PLOG.critical.error(e.getMessage(), e);
			}

		}

	}

	final class BeanJobFactory implements JobFactory {
		BeanJobFactory() {

		}

		@Override
		public org.quartz.Job newJob(TriggerFiredBundle bundle, Scheduler scheduler)
				throws SchedulerException {
			// Each firing gets a new JobExecutor. The executor keeps no state of its own, so all
			// shared data lives in the outer service.
			return new JobExecutor();
		}
	}

	private Map<String, CronJobConfigurable> jobs;
	private int threadCount;

	/**
	 * The Quartz worker count defaults to 1 unless setThreadCount is called before initialize.
	 */
	QuartzScheduler() {
		jobs = new HashMap<String, CronJobConfigurable>();
		threadCount = 1;
	}

	final void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	final void setConfigurationProvider(ConfigurationProvider configurationProvider) {
		this.configurationProvider = configurationProvider;
	}

	@Override
	final void initialize() {
		try {
			jobFactory = new BeanJobFactory();

			StdSchedulerFactory factory = new StdSchedulerFactory();
			Properties props = new Properties();

			// The instance name includes the service id, so each service gets its own named Quartz
			// scheduler from the factory rather than sharing one.
			props.put("org.quartz.scheduler.instanceName", String.format("Quartz_Scheduler_%s", getServiceId()));
			props.put("org.quartz.threadPool.threadCount", String.valueOf(threadCount));

			factory.initialize(props);

			scheduler = factory.getScheduler();
			scheduler.setJobFactory(jobFactory);
			scheduler.start();
		} catch (Throwable e) {
			throw new PlatformException("initialize error :" + e.getMessage(), e);
		}

		// SCHEDULED JOB
		try {
			// Bean classes can be read from their definitions only when the context is also a
			// BeanDefinitionRegistry. Otherwise no jobs are registered.
			if (applicationContext instanceof BeanDefinitionRegistry) {
				BeanDefinitionRegistry registry = (BeanDefinitionRegistry) applicationContext;
				String[] beanNames = applicationContext
						.getBeanNamesForType(ScheduledJob.class);
				if (beanNames != null) {
					for (String beanName : beanNames) {
						Class<?> beanClass = null;
						String beanClassName = null;
						BeanDefinition beanDefinition = null;

						beanDefinition = registry.getBeanDefinition(beanName);
						if (beanDefinition != null) {
							beanClassName = beanDefinition.getBeanClassName();
							// Any failure during the scan, such as a class that cannot be loaded,
							// aborts it with a ServiceException. In that case initialize never
							// reaches super.initialize.
							beanClass = Class.forName(beanClassName);
							if (beanClass
									.isAnnotationPresent(JobScheduleConfiguration.class)) {
								JobScheduleConfiguration config = beanClass
										.getAnnotation(JobScheduleConfiguration.class);
								CronJobConfigurable actualJob = new CronJobConfigurable();
								actualJob.setJobName(beanName);
								actualJob.setConfigurationCode(config.code());
								actualJob.setConfigurationPath(config.path());
								String name = StringUtils.trimToNull(config.name());
								{
									StringBuilder capsule = new StringBuilder();
									// Description is service name, colon, trimmed name; e.g.
									// "Z1" and name "Daily" give "Z1:Daily".
									capsule.append(getServiceName()).append(':');
									if (name != null) {
										capsule.append(name);
									} else {
										capsule.append(beanClass.getName());
									}
									actualJob.setDescription(capsule.toString());
								}

								actualJob.setOnMasterOnly(config.onMasterOnly());
								actualJob.setExclusive(config.exclusive());

								actualJob.setScheduler(scheduler);

								// Jobs are keyed by their annotation code, so a later bean with
								// the same code replaces the earlier one.
								jobs.put(config.code(), actualJob);
							}
						}

					}
				}
			}
		} catch (Throwable e) {
			throw new ServiceException(e.getMessage(), e);
		}

		// The parent's initialize runs only after Quartz has started and the jobs map is filled.
		super.initialize();
	}

	@Override
	final void shutdown() {

	}

	@Override
	final Collection<DynamicConfigurable> getDynamicConfigurables() {
		// The job entries themselves serve as the dynamic configurables, returned as a read-only
		// view of the map values.
		return Collections.unmodifiableCollection(jobs.values());
	}

	@Override
	public final void run() {
		// A job whose cron is not configured yet is left to the configuration's refresh, and the
		// loop goes on with the other jobs.
		for (CronJobConfigurable actualJob : jobs.values()) {
			try {
				// Each configuration is looked up by application id, the CronSchedule type and the
				// job's configuration code.
				actualJob.reschedule(configurationProvider.getConfiguration(
						getApplicationDefinition().getId(),
						CronSchedule.class,
						actualJob.getConfigurationCode()));
			} catch (Throwable cause) {
				PLOG.normal.warn("Job {} not scheduled: {}", actualJob.getConfigurationCode(), cause.getMessage());
			}
		}
	}
}
