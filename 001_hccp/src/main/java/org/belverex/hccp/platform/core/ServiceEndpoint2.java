/*
 * Holds a host and port, set by the constructor and only read afterwards.
 */
package org.belverex.hccp.platform.core;

class ServiceEndpoint2 {

    private String host;
    private int port;

    ServiceEndpoint2(String host, int port) {
        this.host = host;
        this.port = port;
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }
}
