/*
 * Spring FactoryBean that builds the etcd agent factory from an endpoints property set before
 * initialisation. AbstractFactoryBean is a singleton by default, so createInstance runs once and
 * the result is shared.
 */
package org.belverex.hccp.management.impl;

import org.belverex.hccp.management.common.ManagedServiceAgentFactory;
import org.springframework.beans.factory.config.AbstractFactoryBean;

public class ManagedServiceAgentFactoryFactory extends AbstractFactoryBean<ManagedServiceAgentFactory> {

    private String endpoints;

    public void setEndpoints(String endpoints)
    {
        this.endpoints = endpoints;
    }

    @Override
    public Class<?> getObjectType()
    {
        return ManagedServiceAgentFactory.class;
    }

    @Override
    protected ManagedServiceAgentFactory createInstance() throws Exception
    {
        // If setEndpoints was never called, endpoints is still null and is passed on unchanged.
        return new EtcdManagedServiceAgentFactory(this.endpoints);
    }
}
