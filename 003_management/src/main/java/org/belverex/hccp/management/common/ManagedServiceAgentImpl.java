/*
 * Backs the agent with one ServiceInstanceMetaImpl created along with the agent. Callers read and
 * fill that record through getManagedServiceInstanceMeta, and createServiceListenerMeta builds
 * listener records that can be passed to the record's addServiceListener.
 */
package org.belverex.hccp.management.common;

/**
 * Holds one instance record for the agent's whole lifetime; a new listener record per call.
 */
final class ManagedServiceAgentImpl implements ManagedServiceAgent {
	
	private ServiceInstanceMetaImpl instanceMeta = new ServiceInstanceMetaImpl();

	public ManagedServiceAgentImpl() {
	}

	@Override
	public void online() {
	}

	@Override
	public void offline() {
	}

	@Override
	public void onlineServiceListener(String listenerId, Destination destination) {
	}

	@Override
	public void offlineServiceListener(String listenerId) {
	}

	@Override
	public void reportAlive() {
	}

	@Override
	public void setManagementCommandListener(ManagementCommandListener listener) {
	}
	
	@Override
	public ServiceInstanceMeta getManagedServiceInstanceMeta() {
		// Hands out the same mutable object on every call, so each caller sees the others' changes
		// to its fields and listeners.
		return this.instanceMeta;
	}
	
	public ServiceEndpoint findServiceLink(String serviceId) {
		return null;
	}

	@Override
	public ServiceListenerMeta createServiceListenerMeta() {
		// The new record is detached: it does not appear in instanceMeta's listener list until a
		// caller adds it there.
		return new ServiceListenerMetaImpl();
	}

	@Override
	public void setRuntimeStatusProvider(RuntimeStatusProvider provider) {
	}

	@Override
	public void addManagedServiceNodeStatusEventListener(ManagedServiceNodeStatusEventListener listener) {
	}

	@Override
	public ServiceEndpoint findServiceEndpoint(String serviceId, String instanceId, String listenerId) {
		return null;
	}

}
