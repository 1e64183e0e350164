/*
 * Creates a new EtcdManagedServiceAgent on every createAgent call, each given the endpoints string
 * supplied at construction.
 */
package org.belverex.hccp.management.impl;

import org.belverex.hccp.management.common.ManagedServiceAgent;
import org.belverex.hccp.management.common.ManagedServiceAgentFactory;

final class EtcdManagedServiceAgentFactory implements ManagedServiceAgentFactory {

    private String endpoints;
    private int version;

    EtcdManagedServiceAgentFactory(String endpoints)
    {
        this.endpoints = endpoints;
    }

    @Override
    public ManagedServiceAgent createAgent()
    {
        // Nothing is cached, so each call returns a separate agent.
        return new EtcdManagedServiceAgent(endpoints);
    }
}
