/*
 * Couples one listener's descriptive fields, held in an inner ServiceListenerMetaImpl, with its
 * status. The enclosing ServiceInstanceMetaWithStatus keys its listener map by this object's id.
 */
package org.belverex.hccp.management.common;

public class ServiceListenerMetaWithStatus {

	private ServiceListenerMetaImpl meta = new ServiceListenerMetaImpl();
	private ServiceListenerStatus status = new ServiceListenerStatus();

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

	public ServiceListenerStatus getStatus() {
		return status;
	}
	
	public void setStatus(ServiceListenerStatus status) {
		this.status = status;
	}
	
	public String getListeningAddress() {
		return meta.getListeningAddress();
	}
	public void setListeningAddress(String listeningAddress) {
		meta.setListeningAddress(listeningAddress);
	}
	
	public String getListeningPort() {
		return meta.getListeningPort();
	}
	public void setListeningPort(String listeningPort) {
		meta.setListeningPort(listeningPort);
	}
	
	/**
	 * A null status counts as offline, and only status code 1 counts as online.
	 */
	public boolean isOnline() {
		if (status != null) {
			if (status.getStatus() == 1) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Copies all five descriptive fields. The status is not carried over: the copy keeps the
	 * default status it was created with.
	 */
	public ServiceListenerMetaWithStatus copy() {
		ServiceListenerMetaWithStatus newObj = new ServiceListenerMetaWithStatus();
		newObj.setId(this.getId());
		newObj.setName(this.getName());
		newObj.setDescription(this.getDescription());
		newObj.setListeningAddress(this.getListeningAddress());
		newObj.setListeningPort(this.getListeningPort());
		return newObj;
	}

}
