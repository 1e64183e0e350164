/*
 * Mutable holder linking a service name to a handler name and a ProcessElement handler, with plain
 * getters and setters and no validation.
 */
package org.belverex.hccp.platform.service;

final class ServiceBinding {
  private String serviceName;
  private String handlerName;
  private ProcessElement handler;

  final String getServiceName() {
    return serviceName;
  }

  final void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  final String getHandlerName() {
    return handlerName;
  }

  final void setHandlerName(String handlerName) {
    this.handlerName = handlerName;
  }

  final ProcessElement getHandler() {
    return handler;
  }

  final void setHandler(ProcessElement handler) {
    this.handler = handler;
  }
}
