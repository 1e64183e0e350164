/*
 * Declares the console-side operations on managed services. It loads metadata and status for
 * services, instances and listeners, switches instances and listeners online or offline, and finds
 * a listener's endpoint. Every method except getApplicationMetas takes the application id as its
 * first argument.
 */
package org.belverex.hccp.management.common;

import java.util.List;

/**
 * The console's view of the managed services: reads their metadata and status and sends them
 * commands.
 */
public interface RuntimeManager {

	ServiceInstanceMetaWithStatus loadServiceInstanceMetaWithStatus(String applicationId, String instanceId);

	ServiceListenerMetaWithStatus loadServiceListenerMetaWithStatus(String applicationId, String instanceId, String listenerId);

	List<ServiceMeta> listServices(String applicationId);

	ServiceInstanceStatus loadServiceInstanceStatus(String applicationId, String instanceId);

	/**
	 * The online and offline commands name the target by service, instance and listener ids, while
	 * the load methods need no service id.
	 */
	void onlineServiceListener(String applicationId, String serviceId, String instanceId, String listenerId);

	void offlineServiceListener(String applicationId, String serviceId, String instanceId, String listenerId);

	void onlineServiceInstance(String applicationId, String serviceId, String instanceId);

	void offlineServiceInstance(String applicationId, String serviceId, String instanceId);

	List<ApplicationMeta> getApplicationMetas();

	ServiceEndpoint findServiceEndpointWithListener(String applicationId, String serviceId, String listenerId);
}
