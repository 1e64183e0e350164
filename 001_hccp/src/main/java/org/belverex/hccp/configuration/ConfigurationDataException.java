package org.belverex.hccp.configuration;

/**
 * 配置数据错误
 * 
 */
public class ConfigurationDataException extends ConfigurationException {
	public ConfigurationDataException() {
		super();
	}

	public ConfigurationDataException(String message) {
		super(message);
	}

	public ConfigurationDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigurationDataException(Throwable cause) {
		super(cause);
	}
}
