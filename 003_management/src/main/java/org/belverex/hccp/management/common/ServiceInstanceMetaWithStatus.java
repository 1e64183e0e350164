/*
 * Pairs one instance's descriptive fields with its runtime status and its listeners, each listener
 * carrying its own status. The descriptive fields are delegated to an inner
 * ServiceInstanceMetaImpl. Listeners are kept in a separate map here, not in that inner object's
 * own listener map. copy() duplicates only part of this state, as noted there.
 */
package org.belverex.hccp.management.common;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class ServiceInstanceMetaWithStatus {

	/**
	 * Only the fields with delegating accessors below are reachable. The inner object's disabled
	 * flag, application fields and listener map are never set or read through this class.
	 */
	private ServiceInstanceMetaImpl meta = new ServiceInstanceMetaImpl();
	private ServiceInstanceStatus status = new ServiceInstanceStatus();
	/**
	 * Same null-tolerant ordering as ServiceInstanceMetaImpl, so getServiceListeners returns
	 * listeners sorted by id, with a null id first.
	 */
	private Map<String, ServiceListenerMetaWithStatus> listeners = new TreeMap<String, ServiceListenerMetaWithStatus>(new Comparator<String>() {
		@Override
		public int compare(String o1, String o2) {
			return StringUtils.compare(o1, o2);
		}
	});

	public String getId() {
		return this.meta.getId();
	}
	
	public void setId(String key) {
		this.meta.setId(key);
	}
	
	public String getName() {
		return this.meta.getName();
	}
	
	public void setName(String name) {
		this.meta.setName(name);
	}
	
	public String getDescription() {
		return this.meta.getDescription();
	}
	
	public void setDescription(String desc) {
		this.meta.setDescription(desc);
	}

	public String getLocation() {
		return this.meta.getLocation();
	}
	
	public void setLocation(String location) {
		this.meta.setLocation(location);
	}

	public String getTag() {
		return meta.getTag();
	}

	public void setTag(String key) {
		meta.setTag(key);
	}

	public String getInstanceId() {
		return meta.getInstanceId();
	}
	
	public void setInstanceId(String instanceId) {
		meta.setInstanceId(instanceId);
	}
	
	public String getPlatformMessageListenerAddress() {
		return meta.getPlatformMessageListenerAddress();
	}

	public void setPlatformMessageListenerAddress(String address) {
		meta.setPlatformMessageListenerAddress(address);
	}

	public String getPlatformMessageListenerPort() {
		return meta.getPlatformMessageListenerPort();
	}
	
	public void setPlatformMessageListenerPort(String port) {
		meta.setPlatformMessageListenerPort(port);
	}

	public String getContainer() {
		return meta.getContainer();
	}

	public void setContainer(String c) {
		meta.setContainer(c);
	}

	public ServiceInstanceStatus getStatus() {
		return status;
	}
	
	/**
	 * Accepts null; isOnline then reports false rather than failing.
	 */
	public void setStatus(ServiceInstanceStatus status) {
		this.status = status;
	}
	
	/**
	 * Online only when a status object is present and its code equals STATUS_ONLINE; any other
	 * code, including values other than 0 and 1, counts as offline.
	 */
	public boolean isOnline() {
		if (status != null) {
			if (status.getStatus() == ServiceInstanceStatus.STATUS_ONLINE) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	public void addServiceListener(ServiceListenerMetaWithStatus listener) {
		// A listener with an id already present replaces the earlier one.
		this.listeners.put(listener.getId(), listener);
	}

	public Collection<ServiceListenerMetaWithStatus> getServiceListeners() {
		return listeners.values();
	}

	/**
	 * Copies the eight descriptive fields only. The container and listeners are not copied, and
	 * the copy keeps its own fresh status, which starts at STATUS_OFFLINE with zero timestamps.
	 */
	public ServiceInstanceMetaWithStatus copy() {
		ServiceInstanceMetaWithStatus newObj = new ServiceInstanceMetaWithStatus();
		newObj.setId(this.getId());
		newObj.setName(this.getName());
		newObj.setDescription(this.getDescription());
		newObj.setLocation(this.getLocation());
		newObj.setTag(this.getTag());
		newObj.setInstanceId(this.getInstanceId());
		newObj.setPlatformMessageListenerAddress(this.getPlatformMessageListenerAddress());
		newObj.setPlatformMessageListenerPort(this.getPlatformMessageListenerPort());
		return newObj;
	}

	/**
	 * Counts at least one element per instance. With 3 listeners this returns 3, and with none it
	 * returns 1, so an instance with no listeners still counts once.
	 */
	public int getElementCount() {
		int c = 0;
		if (this.listeners.size() > 0) {
			c = this.listeners.size();
		} else {
			c = 1;
		}

		return c;
	}
	public void clearListeners() {
		this.listeners.clear();
	}
}
