/*
 * Checked error for bad configuration data, always built with a message and cause.
 */
package org.belverex.hccp.configuration;

/**
 * 配置数据错误
 * 
 */
public class ConfigurationDataException extends ConfigurationException {
	public ConfigurationDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
