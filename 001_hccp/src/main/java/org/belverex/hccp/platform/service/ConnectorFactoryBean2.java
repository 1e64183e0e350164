/*
 * Spring factory bean that builds one configured ConnectorFactoryHost. Bean-definition properties
 * land in the fields, and createInstance() copies them into a new host and starts it with
 * initialize(). By default AbstractFactoryBean creates the instance once and returns that same one
 * afterwards.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.core.ServiceRegistrationServiceClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

class ConnectorFactoryBean2 extends AbstractFactoryBean<ConnectorFactoryHost> implements ApplicationContextAware {
	/**
	 * Defaults used when the bean definition leaves a property unset: one I/O thread, 60-second
	 * timeouts, a 4096-slot ring, two workers and a multi-producer ring.
	 */
	private int ioThreads=1;
	private int readTimeout=60;
	private int writeTimeout=60;
	private ApplicationContext applicationContext;
	/**
	 * Passed on as the ring size, so it must be a power of two.
	 */
	private int poolSize=4*1024;
	private int workThreads=2;
	private boolean multiProducer=true;
	private String connectorName;
	@Autowired
	private ServiceRegistrationServiceClient serviceRegistrationClient;
	
	final String getConnectorName() {
		return connectorName;
	}

	public final void setConnectorName(String connectorName) {
		this.connectorName = connectorName;
	}
	public final void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}
	
	public final void setWorkThread(int workThread) {
		this.workThreads = workThread;
	}
	
	public final void setMultiProducer(boolean multiProducer) {
		this.multiProducer = multiProducer;
	}
	
	

	
	public final void setIoThread(int ioThread) {
		this.ioThreads = ioThread;
	}

	public final void setReadTimeout(int readTimeoutInSeconds) {
		this.readTimeout = readTimeoutInSeconds;
	}

	public final void setWriteTimeout(int writeTimeoutInSeconds) {
		this.writeTimeout = writeTimeoutInSeconds;
	}

	@Override
	public final void setApplicationContext(ApplicationContext applicationContext) {
	}

	/**
	 * Lets Spring match this bean by type before the instance is created.
	 */
	@Override
	public final Class<?> getObjectType() {
		return ConnectorFactoryHost.class;
	}

	/**
	 * Every setter has run before this point, and initialize() reads those values to build the
	 * thread pools and the ring.
	 */
	@Override
	protected final ConnectorFactoryHost createInstance() throws Exception {
		ConnectorFactoryHost connectorFactory = new ConnectorFactoryHost();
		connectorFactory.setConnectorName(getConnectorName());
		connectorFactory.setIoThreads(this.ioThreads);
		connectorFactory.setReadTimeout(this.readTimeout);
		connectorFactory.setWriteTimeout(this.writeTimeout);
		connectorFactory.setRegistrationClient(this.serviceRegistrationClient);
		connectorFactory.setBufferSize(this.poolSize);
		connectorFactory.setWorkerCount(this.workThreads);
		connectorFactory.setMultiProducer(this.multiProducer);
		
		connectorFactory.initialize();
		return connectorFactory;
	}
}
