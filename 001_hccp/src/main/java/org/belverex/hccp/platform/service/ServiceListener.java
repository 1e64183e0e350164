/*
 * Connector that reports a NettyListener's address and port and drives it: run blocks inside the
 * listener's start, while both stop and setup stop it.
 */
package org.belverex.hccp.platform.service;

import org.apache.commons.lang3.StringUtils;

final class ServiceListener extends AbstractPlatformConnector {
  private String serviceId;
  private String address;
  private int port;
  private NettyListener listener = null;

  ServiceListener(String serviceId, String address, int port) {
    this.serviceId = serviceId;
    this.address = StringUtils.trimToNull(address);
    // A blank or null address is reported as 0.0.0.0.
    if (this.address == null) {
      this.address = "0.0.0.0";
    }
    this.port = port;
  }

  final void setListener(NettyListener listener) {
    this.listener = listener;
  }

  @Override
  final String getServiceId() {
    return this.serviceId;
  }

  @Override
  final int getPort() {
    return this.port;
  }

  @Override
  final String getAddress() {
    return this.address;
  }

  @Override
  public final void run() {
    // setListener must have been called first, or this fails on a null listener.
    this.listener.start();
  }

  @Override
  final void stop() {
    this.setup();
  }

  @Override
  final void setup() {
    this.listener.stop();
  }

  @Override
  public final String getListeningAddress() {
    return this.address;
  }

  @Override
  public final String getListeningPort() {
    return String.valueOf(this.port);
  }
}
