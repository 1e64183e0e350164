/*
 * Mutable holder for one listener's fields, with no checks on any setter.
 */
package org.belverex.hccp.management.common;

final class ServiceListenerMetaImpl implements ServiceListenerMeta {

	/**
	 * Used as the key when the listener is added to ServiceInstanceMetaImpl's listener map.
	 */
	private String id;
	private String name;
	private String description;
	private String listeningAddress;
	/**
	 * Stored as given; nothing here parses it or checks its range.
	 */
	private String listeningPort;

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
		this.description = desc;
	}

	@Override
	public String getListeningAddress() {
		return listeningAddress;
	}

	@Override
	public void setListeningAddress(String listeningAddress) {
		this.listeningAddress = listeningAddress;
	}

	@Override
	public String getListeningPort() {
		return listeningPort;
	}

	@Override
	public void setListeningPort(String listeningPort) {
		this.listeningPort = listeningPort;
	}
}
