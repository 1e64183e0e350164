/*
 * Error raised by ConfigurationStore operations; each of its four constructors passes message and
 * cause unchanged to ConfigurationException.
 */
package org.belverex.hccp.configuration;

/**
 * 配置存储错误
 * 
 */
public class ConfigurationStoreException extends ConfigurationException {
	public ConfigurationStoreException() {
		super();
	}

	public ConfigurationStoreException(String message) {
		super(message);
	}

	public ConfigurationStoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigurationStoreException(Throwable cause) {
		super(cause);
	}
}
