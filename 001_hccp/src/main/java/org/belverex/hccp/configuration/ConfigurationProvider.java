package org.belverex.hccp.configuration;

/**
 * 动态配置提供者接口
 * 
 */
public interface ConfigurationProvider {
	/**
	 * 获取配置
	 * 
	 * @param application
	 *            应用ID
	 * @param clazz
	 *            配置接口
	 * @param code
	 *            配置代码
	 * @return 配置实例
	 * @throws ConfigurationNotFoundException
	 *             配置不存在或无法加载
	 */
	<T> T getConfiguration(String application, Class<T> clazz, String code) throws ConfigurationNotFoundException;
}
