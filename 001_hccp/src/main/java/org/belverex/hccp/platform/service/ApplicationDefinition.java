/*
 * Plain mutable holder that pairs an application id with a name; both start as null and the
 * setters accept any value.
 */
package org.belverex.hccp.platform.service;

public class ApplicationDefinition {
	
	private String id = null;
	
	private String name = null;
	
	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}
	
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

}
