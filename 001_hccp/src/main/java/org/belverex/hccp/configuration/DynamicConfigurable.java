package org.belverex.hccp.configuration;

/**
 * 动态配置
 * 
 */
public interface DynamicConfigurable {
	/**
	 * 获取配置Meta
	 * 
	 * @return 配置Meta
	 * 
	 */
	public ConfigurationMeta getConfigurationMeta();


	/**
	 * 重置配置
	 */
	public void refreshConfiguration(ConfigurationInstance configuration);

	
	/**
	 * 删除更新
	 */
	public void invalidateConfiguration();
}
