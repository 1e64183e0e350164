/*
 * Holds the class, path and code of one dynamic configuration and builds its ConfigurationMeta
 * lazily. Path and code are set through either the setters or the chainable path and code methods,
 * and both must be set before getConfigurationMeta is called.
 */
package org.belverex.hccp.configuration;

/**
 * 支持设置Meta信息帮助类
 * 
 */
public class DynamicConfigurationSupport {
	/** configurationPath **/
	private String configurationPath = null;
	/** configurationCode **/
	private String configurationCode = null;
	/** configurationClass **/
	private Class<?> configurationClass = null;
	/** 配置ConfigMeta **/
	private ConfigurationMeta configurationMeta = null;	

	public DynamicConfigurationSupport(Class<?> configurationClass) {
		this.configurationClass = configurationClass;
	}

	/**
	 * @param configurationPath
	 *            the configurationPath to set
	 */
	public void setConfigurationPath(String configurationPath) {
		this.configurationPath = configurationPath;
	}

	/**
	 * @param configurationCode
	 *            the configurationCode to set
	 */
	public void setConfigurationCode(String configurationCode) {
		this.configurationCode = configurationCode;
	}

	/**
	 * 设置分类 path
	 * 
	 * @param configurationPath
	 * @return ConfigurationSupport
	 */
	public DynamicConfigurationSupport path(final String configurationPath) {
		this.configurationPath = configurationPath;
		return this;
	}

	/**
	 * 设置配置Code
	 * 
	 * @param value
	 * @return ConfigurationSupport
	 */
	public DynamicConfigurationSupport code(final String value) {
		this.configurationCode = value;
		return this;
	}

	/**
	 * Throws IllegalStateException while either path or code is unset, for example after code("x")
	 * without path. Synchronized so concurrent first calls build a single meta, which is then
	 * cached, so path or code changed later does not alter the returned meta.
	 */
	public synchronized ConfigurationMeta getConfigurationMeta() {
		if (this.configurationPath == null || this.configurationCode == null) {
			throw new IllegalStateException(
					"configurationPath == null || configurationCode == null");
		}
		if (this.configurationMeta == null) {
			this.configurationMeta = ConfigurationMeta.create(this.configurationClass, this.configurationCode, this.configurationPath);		
		}
		return this.configurationMeta;
	}
}
