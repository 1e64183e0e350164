/*
 * Describes one configuration: interface, code and category path fixed by create, plus an
 * application ID (null until set) and a platform-internal flag (false until asPlatformInternal).
 */
package org.belverex.hccp.configuration;

/**
 * 配置Meta
 * 
 */
public final class ConfigurationMeta {
	/** 配置接口 **/
	private Class<?> configurationClass;
	/** 配置代码 **/
	private String code;
	/** 配置分类path **/
	private String path;
	/** 应用ID **/
	private String applicationId = null;
	/** 平台内部配置 **/
	private boolean platformInternal = false;

	/**
	 * Private, so instances come only from create.
	 */
	private ConfigurationMeta() {
	}

	public static ConfigurationMeta create(Class<?> configurationClass, String code, String path) {
		ConfigurationMeta meta = new ConfigurationMeta();
		meta.configurationClass = configurationClass;
		meta.code = code;
		meta.path = path;
		return meta;
	}

	public Class<?> getConfigurationClass() {
		return this.configurationClass;
	}

	public String getCode() {
		return this.code;
	}

	public String getPath() {
		return this.path;
	}

	public String getApplicationId() {
		return this.applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * 标记为平台内部配置
	 * 
	 * @return this
	 */
	public ConfigurationMeta asPlatformInternal() {
		// Returns this so it chains, e.g. ConfigurationMeta.create(Redis.class, code,
		// path).asPlatformInternal().
		this.platformInternal = true;
		return this;
	}
}
