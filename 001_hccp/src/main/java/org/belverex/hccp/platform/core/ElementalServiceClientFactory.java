/*
 * Spring factory bean that produces a started etcd-backed ElementalServiceClient from a
 * comma-separated endpoint list. It closes that client when the container destroys the bean.
 */
package org.belverex.hccp.platform.core;

import org.springframework.beans.factory.config.AbstractFactoryBean;

public class ElementalServiceClientFactory extends AbstractFactoryBean<ElementalServiceClient> {

    private String endpoints = null;

    public void setEndpoints(String endpoints) {
        this.endpoints = endpoints;
    }

    /**
     * setEndpoints must run first, because start uses the endpoints at once. A caller that uses
     * this method outside the container owns closing the result.
     */
    public ElementalServiceClient createClient() throws Exception {
        EtcdElementalServiceClient client = new EtcdElementalServiceClient();
        client.setEndpoints(endpoints);
        client.start();
        return client;
    }

    @Override
    public Class<?> getObjectType() {
        return ElementalServiceClient.class;
    }

    @Override
    protected ElementalServiceClient createInstance() throws Exception {
        return createClient();
    }

    @Override
    protected void destroyInstance(ElementalServiceClient instance) throws Exception {
        // EtcdElementalServiceClient is Closeable, and therefore AutoCloseable, so its close runs
        // here.
        if (instance instanceof AutoCloseable) {
            ((AutoCloseable) instance).close();
        }
    }
}
