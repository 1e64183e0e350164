/*
 * Client contract for fetching an Elemental and the next sequence number; each call can fail as
 * unavailable, as an invocation error or by timeout.
 */
package org.belverex.hccp.platform.core;

public interface ElementalServiceClient {

    Elemental getElemental() throws ServiceNotAvailableException, ServiceInvocationException, ServiceTimeoutException;

    long getNextSequence() throws ServiceNotAvailableException, ServiceInvocationException, ServiceTimeoutException;
}
