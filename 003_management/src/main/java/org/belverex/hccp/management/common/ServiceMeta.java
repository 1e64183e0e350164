/*
 * Describes a service by id and name, together with the instances that run it, each instance
 * carrying its own status and listeners.
 */
package org.belverex.hccp.management.common;

import java.util.List;

public interface ServiceMeta {
	String getServiceId();
	void setServiceId(String id);
	
	String getServiceName();	
	void setServiceName(String name);
	
	void addInstance(ServiceInstanceMetaWithStatus instance);
	List<ServiceInstanceMetaWithStatus> getInstances();
	
	int getInstanceCount();
	int getElementCount();
}
