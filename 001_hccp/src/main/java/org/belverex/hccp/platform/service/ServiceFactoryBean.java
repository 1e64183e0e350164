/*
 * Builds the object Spring exposes as an AbstractService: createInstance makes a new
 * DefaultMessageDispatcher and copies onto it the settings from the setters, the two autowired
 * providers and the application context. Spring fills the setters, the fields and the context
 * before AbstractFactoryBean asks for the instance, so every value is in place when it is copied.
 * In the base class's default singleton mode this happens once, and the same dispatcher is handed
 * out afterwards. The setters only store values and check nothing.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Builds a configured message transaction service from Spring properties and autowired providers.
 */
class ServiceFactoryBean extends AbstractFactoryBean<AbstractService> implements ApplicationContextAware {
	/**
	 * Becomes the ring buffer size, so it must be a power of two.
	 */
	private int                 poolSize               = 4096;
	/**
	 * Passed unchanged to the dispatcher as its multi-producer flag; several producers are allowed
	 * unless configured otherwise.
	 */
	private boolean             multiProducer          = true;
	/**
	 * Becomes the dispatcher's thread count, configured through the property named worker rather
	 * than workerCount.
	 */
	private int                 workerCount            = 4;
	private String              serviceId;
	private String              serviceName;
	private String              serviceDescription;
	private String              serviceLocation;
	private String              serviceTag;
	private String              platformMessageListenerAddress;
	private String              platformMessageListenerPort;
	private boolean             platformMessageListenerDisabled = false;
	private ApplicationContext  applicationContext             = null;
	private TransactionBuilder  transactionBuilder;
	/**
	 * Field-injected by Spring before the instance is built; as a required dependency, a missing
	 * bean stops startup instead of reaching the dispatcher as null.
	 */
	@Autowired private TraceNoGenerator platformTraceNoProvider;
	@Autowired private TimestampSource dateTimeProvider;

	public final void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	public final void setPoolSize(int poolSize) {this.poolSize = poolSize;}
	public final void setMultiProducer(boolean multiProducer) {this.multiProducer = multiProducer;}
	public final void setWorker(int workerCount) {this.workerCount = workerCount;}
	public final void setServiceName(String serviceName) {this.serviceName = serviceName;}
	public final void setServiceDescription(String serviceDescription) {this.serviceDescription = serviceDescription;}
	public final void setServiceId(String serviceId) {this.serviceId = serviceId;}
	public final void setServiceLocation(String serviceLocation) {this.serviceLocation = serviceLocation;}
	public final void setServiceTag(String serviceTag) {this.serviceTag = serviceTag;}
	public final void setPlatformMessageListenerAddress(String platformMessageListenerAddress) {this.platformMessageListenerAddress = platformMessageListenerAddress;}
	public final void setPlatformMessageListenerPort(String platformMessageListenerPort) {this.platformMessageListenerPort = platformMessageListenerPort;}
	public final void setPlatformMessageListenerDisabled(boolean platformMessageListenerDisabled) {this.platformMessageListenerDisabled = platformMessageListenerDisabled;}
	public final void setTransactionBuilder(TransactionBuilder transactionBuilder) {this.transactionBuilder = transactionBuilder;}

	/**
	 * Reported before any instance exists, so Spring can match this factory when something asks
	 * for an AbstractService by type.
	 */
	@Override public final Class<?> getObjectType() {return AbstractService.class;}

	@Override protected final AbstractService createInstance() throws Exception {
		DefaultMessageDispatcher service = new DefaultMessageDispatcher();
		service.setServiceId(serviceId);
		service.setServiceName(serviceName);
		service.setServiceDescription(serviceDescription);
		service.setServiceLocation(serviceLocation);
		service.setServiceTag(serviceTag);
		service.setHostName(platformMessageListenerAddress);
		service.setClusterName(platformMessageListenerPort);
		service.setStarted(platformMessageListenerDisabled);
		service.setApplicationContext(this.applicationContext);
		service.setPlatformTraceNoProvider(platformTraceNoProvider);
		service.setDateTimeProvider(dateTimeProvider);
		service.setMultiProducer(multiProducer);
		// poolSize reaches the dispatcher as its ring buffer size; the default 4096 is 2^12.
		service.setRingBufferSize(poolSize);
		service.setThreadCount(workerCount);
		service.setTransactionBuilder(transactionBuilder);
		return service;
	}
}
