/*
 * Builds and initializes a PlatformTcpConnector from the configured worker count and read and
 * write timeouts. It attaches a management agent when the application context offers a
 * ManagedServiceAgentFactory bean.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.management.common.ManagedServiceAgentFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

class ManagedServiceFactoryBean extends AbstractBufferedProcessor<PlatformTcpConnector> implements ApplicationContextAware {
  private int ioThread = 1;
  private int readTimeout = 60;
  private int writeTimeout = 60;
  /**
   * Kept only for the optional agent lookup in createInstance.
   */
  private ApplicationContext applicationContext;

  @SuppressWarnings("unused")
  public final void setIoThread(int ioThread) {
    this.ioThread = ioThread;
  }

  @SuppressWarnings("unused")
  public final void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  @SuppressWarnings("unused")
  public final void setWriteTimeout(int writeTimeout) {
    this.writeTimeout = writeTimeout;
  }

  @Override
  public final void setApplicationContext(ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  @Override
  public final Class<?> getObjectType() {
    return PlatformTcpConnector.class;
  }

  @Override
  protected final PlatformTcpConnector createInstance() throws Exception {
    var connector = new PlatformTcpConnector();
    connector.setWorkerCount(this.ioThread);
    connector.setReadTimeout(this.readTimeout);
    connector.setWriteTimeout(this.writeTimeout);
    try {
      // Without such a bean the exception is swallowed and the connector runs with no service
      // agent; an exception thrown by createAgent itself still propagates.
      connector.setServiceAgent(this.applicationContext.getBean(ManagedServiceAgentFactory.class).createAgent());
    } catch (NoSuchBeanDefinitionException ignored) {
      // the management agent is optional
    }
    super.applyConnectorName(connector);
    // initialize is called last, after the name and every setting are in place.
    connector.initialize();
    return connector;
  }
}
