/*
 * Spring configuration that reads etcd.properties from the classpath and exposes one named bean: a
 * ManagedServiceAgentFactory built from the etcd.endpoints property.
 */
package org.belverex.hccp.management.impl;

import org.belverex.hccp.management.common.ManagedServiceAgentFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;

@Configuration
@PropertySource("classpath:etcd.properties")
public class AgentConfiguration {

    @Autowired
    private Environment environment;

    @Bean(name = "hccp.platform.management.managedServiceAgentFactory")
    public ManagedServiceAgentFactory managedServiceAgentFactory()
    {
        // getRequiredProperty throws when etcd.endpoints is missing, so context startup fails
        // instead of producing a factory with no endpoints.
        return new EtcdManagedServiceAgentFactory(environment.getRequiredProperty("etcd.endpoints"));
    }
}
