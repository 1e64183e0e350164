/*
 * Spring factory bean that builds and wires a QuartzScheduler service. Service identity and sizing
 * come from its setters. The trace-number generator, timestamp source and configuration provider
 * are autowired, and the application context arrives through ApplicationContextAware.
 * createInstance copies all of these into a new QuartzScheduler and returns it already marked as
 * started.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.configuration.ConfigurationProvider;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;

class QuartzSchedulerFactoryBean extends AbstractFactoryBean<AbstractService> implements ApplicationContextAware {

	private int poolSize;

	private boolean multiProducer;
	private int workerCount;
	private int schedulerThreadCount;

	private String serviceId;
	private String serviceName;
	private String serviceDescription;
	private String serviceLocation;
	private String serviceTag;

	private ApplicationContext applicationContext;

	@Autowired
	private TraceNoGenerator platformTraceNoProvider;

	@Autowired
	private TimestampSource dateTimeProvider;

	@Autowired
	private Environment environment;

	@Autowired
	private ConfigurationProvider configurationProvider;

	/**
	 * Defaults: queue capacity 1024, two workers, multi-producer mode on and one Quartz thread.
	 */
	QuartzSchedulerFactoryBean() {
		poolSize = 1024;

		multiProducer = true;
		workerCount = 2;
		schedulerThreadCount = 1;

		applicationContext = null;
	}

	@Override
	public final void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public final void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public final void setMultiProducer(boolean status) {
		this.multiProducer = status;
	}

	public final void setWorker(int workerCount) {
		this.workerCount = workerCount;
	}

	public final void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public final void setServiceDescription(String serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	public final void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public final void setServiceLocation(String serviceLocation) {
		this.serviceLocation = serviceLocation;
	}

	public final void setServiceTag(String serviceTag) {
		this.serviceTag = serviceTag;
	}

	public final void setSchedulerThreadCount(int schedulerThreadCount) {
		this.schedulerThreadCount = schedulerThreadCount;
	}

	/**
	 * The declared type is AbstractService, so the container matches this bean by that type rather
	 * than as QuartzScheduler.
	 */
	@Override
	public final Class<?> getObjectType() {
		return AbstractService.class;
	}

	@Override
	protected final AbstractService createInstance() throws Exception {
		QuartzScheduler instance = new QuartzScheduler();

		// PROPERTIES
		instance.setServiceId(serviceId);
		instance.setServiceName(serviceName);
		instance.setServiceDescription(serviceDescription);
		instance.setServiceLocation(serviceLocation);
		instance.setServiceTag(serviceTag);

		// INJECTION
		instance.setApplicationContext(applicationContext);
		instance.setTraceNoGenerator(platformTraceNoProvider);
		instance.setTimestampSource(dateTimeProvider);
		// The names change on the way through: poolSize becomes the queue capacity, workerCount
		// becomes the pool size, and schedulerThreadCount sets the Quartz thread count. For
		// example, the defaults give a queue of 1024, a pool of 2 and 1 Quartz thread.
		instance.setMultiProducer(Boolean.valueOf(multiProducer));
		instance.setQueueCapacity(Integer.valueOf(poolSize));
		instance.setPoolSize(Integer.valueOf(workerCount));
		instance.setThreadCount(schedulerThreadCount);
		instance.setConfigurationProvider(configurationProvider);
		// The started flag is set here, but Quartz itself does not start until
		// QuartzScheduler.initialize runs.
		instance.setStarted(true);

		return instance;
	}

}
