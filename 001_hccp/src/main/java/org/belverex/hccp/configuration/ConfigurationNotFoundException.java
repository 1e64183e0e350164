/*
 * Checked error for a missing configuration or unregistered configuration interface;
 * AbstractConfigurationAgent throws it with the interface name.
 */
package org.belverex.hccp.configuration;

/**
 * 配置不存在
 * 
 */
public class ConfigurationNotFoundException extends ConfigurationException {
	public ConfigurationNotFoundException(String message) {
		super(message);
	}

	public ConfigurationNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
