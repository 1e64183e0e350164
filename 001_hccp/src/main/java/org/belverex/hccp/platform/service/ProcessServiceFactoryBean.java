/*
 * Spring factory bean that builds one process service from its properties and autowired
 * collaborators. createInstance picks DefaultProcessService when proxied is true, the default, and
 * MessageInitHandler otherwise. It copies the properties and collaborators onto the service and
 * looks up an optional ServiceConnectorManager. As a singleton AbstractFactoryBean by default, it
 * runs createInstance once, from afterPropertiesSet.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;

class ProcessServiceFactoryBean extends AbstractFactoryBean<AbstractService> implements ApplicationContextAware {
	/**
	 * Passed to the service as its ring buffer size, so it must be a power of two for Disruptor;
	 * these three defaults match those of DefaultProcessService.
	 */
	private int                 poolSize               = 4096;
	private boolean             multiProducer          = true;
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
	private ConnectorFactoryHost platformMessageConnector;
	private boolean             proxied                        = true;
	/**
	 * Field-injected by Spring before afterPropertiesSet, so these are set by the time
	 * createInstance runs.
	 */
	@Autowired private TraceNoGenerator platformTraceNoProvider;
	@Autowired private TimestampSource dateTimeProvider;
	@Autowired private GraphBuilder processGraphRepository;
	@Autowired private ProcessInstanceProvider processInstanceProvider;
	@Autowired private Environment          environment;

	public final void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	public final void setPoolSize(int poolSize) {this.poolSize = poolSize;}
	public final void setMultiProducer(boolean multiProducer) {this.multiProducer = multiProducer;}
	/**
	 * The bean property is named worker but sets workerCount.
	 */
	public final void setWorker(int workerCount) {this.workerCount = workerCount;}
	public final void setServiceName(String serviceName) {this.serviceName = serviceName;}
	public final void setServiceDescription(String serviceDescription) {this.serviceDescription = serviceDescription;}
	public final void setServiceId(String serviceId) {this.serviceId = serviceId;}
	public final void setServiceLocation(String serviceLocation) {this.serviceLocation = serviceLocation;}
	public final void setServiceTag(String serviceTag) {this.serviceTag = serviceTag;}
	public final void setPlatformMessageListenerAddress(String platformMessageListenerAddress) {this.platformMessageListenerAddress = platformMessageListenerAddress;}
	public final void setPlatformMessageListenerPort(String platformMessageListenerPort) {this.platformMessageListenerPort = platformMessageListenerPort;}
	public final void setPlatformMessageListenerDisabled(boolean platformMessageListenerDisabled) {this.platformMessageListenerDisabled = platformMessageListenerDisabled;}
	public final void setPlatformMessageConnector(ConnectorFactoryHost platformMessageConnector) {this.platformMessageConnector = platformMessageConnector;}
	public final void setProxied(boolean proxied) {this.proxied = proxied;}
	
	/**
	 * Declared as AbstractService, so the container knows the produced type before any instance
	 * exists.
	 */
	@Override public final Class<?> getObjectType() {return AbstractService.class;}

	@Override protected final AbstractService createInstance() throws Exception {
		// MessageInitHandler must be a DefaultProcessService subtype for this assignment to
		// compile, so the setters below apply to both choices.
		DefaultProcessService service = (this.proxied) ?
				 new DefaultProcessService() : new MessageInitHandler();
		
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
		service.setBufferSize(poolSize);
		service.setWorkerCount(workerCount);
		// The autowired provider is cast to PlatformMessageDrivenProcessProvider; any other
		// implementation fails here with ClassCastException and no service is created.
		service.setProcessInstanceProvider((PlatformMessageDrivenProcessProvider)processInstanceProvider);
		service.setProcessGraphRepository(processGraphRepository);
		service.setPlatformMessageConnector(platformMessageConnector);
		// The connector manager is optional. getBean throws when there is no bean of that type or
		// more than one, and the catch logs a warning and passes null, so connect vertices later
		// fail with an unknown-connector error.
		ServiceConnectorManager connectorManager = null;
		try{
			connectorManager = applicationContext.getBean(ServiceConnectorManager.class);
		}catch(Throwable e){PLOG.normal.warn("no ServiceConnectorManager found for service {}",serviceId);}
		service.setConnectorManager(connectorManager);
		return service;
	}
}
