/*
 * Spring factory bean that builds the platform message listener connector from the configured
 * address, port and thread counts. createInstance clamps both thread counts into range and writes
 * the clamped values back to the fields. ListenerBuilder then wraps a NettyListener inside a
 * ServiceListener, which is the connector returned.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AbstractFactoryBean;

class ListenerFactoryBean extends AbstractFactoryBean<AbstractPlatformConnector> {
  /**
   * Upper bounds applied by createInstance: a configured 12 listening threads becomes 8, and 100
   * I/O threads becomes 64.
   */
  private static final int MAX_LISTENING_THREADS = 8;
  private static final int MAX_IO_THREADS = 64;

  private String listeningAddress = null;
  private int listeningPort = 0;
  private int listeningThreadCount = 1;
  private int ioThreadCount = 2;

  @Autowired
  AbstractService service;

  @SuppressWarnings("unused")
  public final void setListeningAddress(String listeningAddress) {
    this.listeningAddress = listeningAddress;
  }

  @SuppressWarnings("unused")
  public final void setListeningPort(int listeningPort) {
    this.listeningPort = listeningPort;
  }

  @SuppressWarnings("unused")
  public final void setListeningThreadCount(int listeningThreadCount) {
    this.listeningThreadCount = listeningThreadCount;
  }

  @SuppressWarnings("unused")
  public final void setIoThreadCount(int ioThreadCount) {
    this.ioThreadCount = ioThreadCount;
  }

  @Override
  public final Class<?> getObjectType() {
    return AbstractPlatformConnector.class;
  }

  @Override
  protected final AbstractPlatformConnector createInstance() throws Exception {
    // Zero or negative counts fall back to 1 for both kinds of thread.
    if (this.listeningThreadCount <= 0) {
      this.listeningThreadCount = 1;
    }
    if (this.listeningThreadCount > MAX_LISTENING_THREADS) {
      this.listeningThreadCount = MAX_LISTENING_THREADS;
    }
    if (this.ioThreadCount <= 0) {
      this.ioThreadCount = 1;
    }
    if (this.ioThreadCount > MAX_IO_THREADS) {
      this.ioThreadCount = MAX_IO_THREADS;
    }
    var builder = new ListenerBuilder();
    return builder.build(this.listeningAddress, this.listeningPort,
            this.listeningThreadCount, this.ioThreadCount, this.service);
  }

  class ListenerBuilder {
    ListenerBuilder() {}

    final AbstractPlatformConnector build(String address, int port, int listeningThreadCount,
                                          int ioThreadCount, AbstractService service) {
      var serviceListener = new ServiceListener(service.getServiceId(), address, port);

      // The listener is named after the service id, so a service id ABC gives ABC-PML.
      serviceListener.setName(String.format("%s-PML", service.getServiceId()));
      serviceListener.setVersion("PM_LISTENER");
      serviceListener.setDescription("Platform Message Listener");
      // The NettyListener receives the ServiceListener's settings object and hands it to the
      // PlatformMessageHandler of every accepted channel; the ServiceListener is then linked to it
      // so that run and stop reach Netty.
      var listener = new NettyListener(address, port, listeningThreadCount, ioThreadCount,
              service, serviceListener.getSettings());
      serviceListener.setListener(listener);

      return serviceListener;
    }
  }
}
