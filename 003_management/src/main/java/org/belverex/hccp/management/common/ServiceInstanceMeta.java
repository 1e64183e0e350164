/*
 * Contract for the editable description of one running service instance: identity, naming,
 * placement, platform message listener settings, owning application, and a set of listener
 * descriptions.
 */
package org.belverex.hccp.management.common;

import java.util.Collection;

public interface ServiceInstanceMeta {

	String getId();
	void setId(String key);
	
	String getName();
	void setName(String name);
	
	String getDescription();
	void setDescription(String desc);

	String getLocation();
	void setLocation(String location);

	String getTag();
	void setTag(String key);

	String getInstanceId();
	void setInstanceId(String instanceId);
	
	String getPlatformMessageListenerAddress();
	void setPlatformMessageListenerAddress(String address);
	
	/**
	 * The port is a String here and in the shown implementation, which stores it as given with no
	 * parsing or range check.
	 */
	String getPlatformMessageListenerPort();
	void setPlatformMessageListenerPort(String port);

	boolean isPlatformMessageListenerDisabled();
	void setPlatformMessageListenerDisabled(boolean disabled);

	String getContainer();
	void setContainer(String containerName);

	/**
	 * ServiceInstanceMetaImpl keys listeners by getId(), so adding a second listener with the same
	 * id replaces the first.
	 */
	void addServiceListener(ServiceListenerMeta serviceMeta);
	Collection<ServiceListenerMeta> listServiceListener();
	
	void clearListener();

	String getApplicationId();
	void setApplicationId(String key);
	
	String getApplicationName();
	void setApplicationName(String name);

}
