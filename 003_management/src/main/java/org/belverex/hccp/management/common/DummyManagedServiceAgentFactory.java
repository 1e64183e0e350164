package org.belverex.hccp.management.common;

/**
 * Used when no management module is present: its agents do nothing.
 */
public final class DummyManagedServiceAgentFactory implements ManagedServiceAgentFactory {

	public static final DummyManagedServiceAgentFactory INSTANCE = new DummyManagedServiceAgentFactory();

	private DummyManagedServiceAgentFactory() {
	}

	@Override
	public ManagedServiceAgent createAgent() {
		return new ManagedServiceAgentImpl();
	}
}
