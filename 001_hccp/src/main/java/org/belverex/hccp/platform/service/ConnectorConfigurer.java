/*
 * Holds the ring buffer settings as bean properties and copies them onto each connector the
 * factory prepares, before the superclass's own applyConnectorName step; the defaults match the
 * connector's own.
 */
package org.belverex.hccp.platform.service;

/**
 * 连接器管理器
 */
abstract class ConnectorConfigurer<T extends AbstractRingBufferConnector> extends ServiceConnectorFactory<T> 
{ private int poolSize=1024*4;
  private int workThreads=2;
  private boolean multiProducer=true;

  public final void setPoolSize(int size)
  {
    this.poolSize=size;
  }
 
  public final void setWorkThread(int threads)
  {
    this.workThreads=threads;
  }
  
  public final void setMultiProducer(boolean multiProducer)
  { this.multiProducer=multiProducer;
  }
  
  @Override
  void applyConnectorName(T conn)
  { conn.setPoolSize(poolSize);
    conn.setWorkThreads(workThreads);
    conn.setMultiProducer(multiProducer);
    super.applyConnectorName(conn);
  }

}
