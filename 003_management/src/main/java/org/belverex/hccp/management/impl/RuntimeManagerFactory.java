/*
 * Spring FactoryBean that builds an EtcdRuntimeManager from an endpoints property. By default it
 * is created once and shared as a singleton.
 */
package org.belverex.hccp.management.impl;

import org.belverex.hccp.management.common.RuntimeManager;
import org.springframework.beans.factory.config.AbstractFactoryBean;

public class RuntimeManagerFactory extends AbstractFactoryBean<RuntimeManager> {

    private String endpoints;

    public void setEndpoints(String endpoints)
    {
        this.endpoints = endpoints;
    }

    @Override
    public Class<?> getObjectType()
    {
        return RuntimeManager.class;
    }

    @Override
    protected RuntimeManager createInstance() throws Exception
    {
        // The endpoints value is passed on as set, including null when the property was never
        // supplied.
        return new EtcdRuntimeManager(this.endpoints);
    }
}
