/*
 * Contract for obtaining a ServiceTicket from service details, all given as strings (the port
 * included), with three checked failure kinds.
 */
package org.belverex.hccp.platform.core;

public interface ServiceRegistrationServiceClient {

    ServiceTicket acquireServiceTicket(String serviceName, String serviceAddress,
                                       String servicePort, String logicalName, String accessToken,
                                       String servicePayload) throws ServiceNotAvailableException, ServiceInvocationException, ServiceTimeoutException;
}
