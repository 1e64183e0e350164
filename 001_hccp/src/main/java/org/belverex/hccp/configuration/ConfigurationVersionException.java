/*
 * Subtype of ConfigurationException with no state of its own; its four constructors forward
 * message and cause unchanged.
 */
package org.belverex.hccp.configuration;

/**
 * 版本错误
 * 
 */
public class ConfigurationVersionException extends ConfigurationException {
	public ConfigurationVersionException() {
		super();
	}

	public ConfigurationVersionException(String message) {
		super(message);
	}

	public ConfigurationVersionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigurationVersionException(Throwable cause) {
		super(cause);
	}	
}
