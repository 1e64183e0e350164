package org.belverex.hccp.management.common;

/**
 * Holds one instance record and one listener record for the agent's whole lifetime.
 */
final class ManagedServiceAgentImpl implements ManagedServiceAgent {
	
	private ServiceInstanceMetaImpl instanceMeta = new ServiceInstanceMetaImpl();
	private ServiceListenerMetaImpl listenerMeta = new ServiceListenerMetaImpl();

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
		// Returns the held record itself, so changes made by callers are seen by later calls.
		return this.instanceMeta;
	}
	
	public ServiceEndpoint findServiceLink(String serviceId) {
		return null;
	}

	@Override
	public ServiceListenerMeta createServiceListenerMeta() {
		// Every call hands back the same listener record rather than a new one.
		return this.listenerMeta;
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
