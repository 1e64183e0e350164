/*
 * Describes one listener of a service instance by id, name and text, with address and port both
 * kept as strings.
 */
package org.belverex.hccp.management.common;

public interface ServiceListenerMeta {

	String getId();
	void setId(String key);
	
	String getName();
	void setName(String name);
	
	String getDescription();
	void setDescription(String desc);

	String getListeningAddress();
	void setListeningAddress(String listeningAddress);
	
	String getListeningPort();
	void setListeningPort(String listeningPort);
}
