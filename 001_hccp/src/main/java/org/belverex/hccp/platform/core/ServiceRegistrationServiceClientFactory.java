/*
 * Plain factory, outside Spring: set the endpoints first, then createClient returns a started
 * registration client that the caller must manage.
 */
package org.belverex.hccp.platform.core;

public class ServiceRegistrationServiceClientFactory {

    private String endpoints = null;

    public void setEndpoints(String endpoints) {
        this.endpoints = endpoints;
    }

    public EtcdServiceRegistrationClient createClient() throws Exception {
        EtcdServiceRegistrationClient client = new EtcdServiceRegistrationClient();
        client.setEndpoints(endpoints);
        client.start();
        return client;
    }
}
