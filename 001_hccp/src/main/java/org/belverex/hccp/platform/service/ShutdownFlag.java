/*
 * A one-way volatile flag: once shutdown is called, every thread sees isShutdown true.
 */
package org.belverex.hccp.platform.service;

/**
 * 关闭标志
 */
final class ShutdownFlag 
{
  private volatile boolean shutdown=false;
  public final void  shutdown()
  { this.shutdown=true;
  }
  public final boolean isShutdown()
  { return shutdown;
  }
}
