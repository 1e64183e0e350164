package org.belverex.hccp.management.common;

/**
 * Makes one agent per service instance.
 */
public interface ManagedServiceAgentFactory {

	ManagedServiceAgent createAgent();
}
