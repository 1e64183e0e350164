/*
 * A ticket supplies an address and port; finish then reports the call's outcome and response time.
 */
package org.belverex.hccp.platform.core;

public interface ServiceTicket {

    String getAddress();

    int getPort();

    void finish(Status status, long responseTime);

    enum Status {
        Accomplished,
        ConnectionRefused,
        ConnectionTimeout
    }
}
