/*
 * Single-method strategy that maps a base class name to another class name.
 */
package org.belverex.hccp.platform.service;

public interface ClassNameResolvingStrategy {

	public String resolveClassName(String baseClassName);
	
}
