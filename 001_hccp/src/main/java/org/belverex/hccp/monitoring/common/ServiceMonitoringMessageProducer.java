package org.belverex.hccp.monitoring.common;

/**
 * Producer of the optional monitoring module. The platform has no implementation: the container
 * hands null to the services unless a module declares a bean of this type.
 */
public interface ServiceMonitoringMessageProducer {

    void publish(ServiceTransactionMessageBuilder builder);

    void publish(ServiceProcessMessageBuilder builder);
}
