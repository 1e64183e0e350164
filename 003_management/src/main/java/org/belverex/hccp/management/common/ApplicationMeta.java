/*
 * Holds an application's id and name in two final fields that the constructor sets once and the
 * getters only read.
 */
package org.belverex.hccp.management.common;

/**
 * Id and name of an application.
 */
public class ApplicationMeta {

	private final String id;
	private final String name;

	public ApplicationMeta(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
