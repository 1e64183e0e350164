/*
 * Holds a ticket's host and port. toString gives host:port, and finish ignores its arguments.
 */
package org.belverex.hccp.platform.core;

final class ServiceTicketImpl implements ServiceTicket {

    private String address;

    private int port;

    ServiceTicketImpl(String address, int port) {
        this.address = address;
        this.port = port;
    }

    void setAddress(String address) {
        this.address = address;
    }

    void setPort(int port) {
        this.port = port;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void finish(Status status, long time) {

    }

    /**
     * Two ServiceTicketImpl instances are equal when their ports and addresses match. Any other
     * object falls back to Object's identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ServiceTicketImpl) {
            final ServiceTicketImpl instance = (ServiceTicketImpl) obj;
            if (this.port == instance.port && this.address.equals(instance.address)) {
                return true;
            }
        } else {
            return super.equals(obj);
        }
        return false;
    }

    /**
     * Equal tickets hash alike: the address hash times 31 plus the port, with a null address
     * counting as 0.
     */
    @Override
    public int hashCode() {
        return 31 * (address == null ? 0 : address.hashCode()) + port;
    }

    @Override
    public String toString() {
        return String.format("%s:%d", address, port);
    }
}
