package org.belverex.hccp.management.common;

/**
 * Reports one service instance and its listeners to the management side, and passes the commands
 * it receives to the command listener.
 */
public interface ManagedServiceAgent {

	void online();

	void offline();

	void onlineServiceListener(String listenerId, Destination destination);

	void offlineServiceListener(String listenerId);

	void reportAlive();

	void setManagementCommandListener(ManagementCommandListener listener);

	ServiceInstanceMeta getManagedServiceInstanceMeta();

	ServiceListenerMeta createServiceListenerMeta();

	void setRuntimeStatusProvider(RuntimeStatusProvider provider);

	void addManagedServiceNodeStatusEventListener(ManagedServiceNodeStatusEventListener listener);

	ServiceEndpoint findServiceEndpoint(String applicationId, String serviceId, String serviceCode);
}
