/*
 * Plain mutable holder for one service instance's fields, with no validation on any setter.
 * Listeners go into a map keyed and ordered by listener id. Callers add them with
 * addServiceListener, read them back with listServiceListener, and empty the map with
 * clearListener.
 */
package org.belverex.hccp.management.common;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

final class ServiceInstanceMetaImpl implements ServiceInstanceMeta {
	private String id;
	private String name;
	private String description;
	private String location;
	private String tag;
	private String instanceId;
	private String platformMessageListenerAddress;
	private String platformMessageListenerPort;
	private boolean platformMessageListenerDisabled;
	private String container;

	private String applicationId;
	private String applicationName;

	/**
	 * StringUtils.compare treats null as less than any string, so a listener whose id is null is
	 * accepted as a key and sorts first. A TreeMap using natural ordering would throw on a null
	 * key instead. Iteration follows string order, for example "a", "b", "b2".
	 */
	private Map<String, ServiceListenerMeta> listeners = new TreeMap<String, ServiceListenerMeta>(new Comparator<String>() {
		@Override
		public int compare(String o1, String o2) {
			return StringUtils.compare(o1, o2);
		}
	});

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String key) {
		this.id = key;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String desc) {
		description = desc;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void setTag(String key) {
		this.tag = key;
	}

	@Override
	public String getInstanceId() {
		return instanceId;
	}

	@Override
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	@Override
	public String getPlatformMessageListenerAddress() {
		return platformMessageListenerAddress;
	}

	@Override
	public void setPlatformMessageListenerAddress(String address) {
		this.platformMessageListenerAddress = address;
	}

	@Override
	public String getPlatformMessageListenerPort() {
		return platformMessageListenerPort;
	}

	@Override
	public void setPlatformMessageListenerPort(String port) {
		this.platformMessageListenerPort = port;
	}

	public boolean isPlatformMessageListenerDisabled() {
		return platformMessageListenerDisabled;
	}

	public void setPlatformMessageListenerDisabled(boolean disabled) {
		this.platformMessageListenerDisabled = disabled;
	}

	@Override
	public void addServiceListener(ServiceListenerMeta serviceMeta) {
		// The key comes from the listener itself, so its id must be set before adding. A null
		// serviceMeta fails on getId(), and an id already present overwrites the earlier entry.
		listeners.put(serviceMeta.getId(), serviceMeta);
	}

	public Collection<ServiceListenerMeta> listServiceListener() {
		// Returns the map's live values view rather than a snapshot. Later adds and clearListener
		// show through it, and removing from the view removes from the map.
		return listeners.values();
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String containerName) {
		this.container = containerName;
	}

	public void clearListener() {
		this.listeners.clear();
	}

	@Override
	public String getApplicationId() {
		return applicationId;
	}

	@Override
	public void setApplicationId(String key) {
		this.applicationId = key;
	}

	@Override
	public String getApplicationName() {
		return applicationName;
	}

	@Override
	public void setApplicationName(String name) {
		this.applicationName = name;
	}

}
