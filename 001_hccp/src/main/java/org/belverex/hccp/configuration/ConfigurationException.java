/*
 * Checked base of the configuration errors; each constructor passes its message and cause straight
 * to Exception.
 */
package org.belverex.hccp.configuration;

/**
 * 动态配置错误
 * 
 */
public class ConfigurationException extends Exception {
	public ConfigurationException() {
		super();
	}

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigurationException(Throwable cause) {
		super(cause);
	}
}
