package org.belverex.hccp.configuration;

/**
 * 配置实例的序列化代理
 * 
 */
public interface ConfigurationAgent {
	/**
	 * 支持的配置接口
	 * 
	 * @return 配置接口数组
	 */
	Class<?>[] getSupportingClasses();

	/**
	 * 由存储数据构造配置实例
	 * 
	 * @param configurationClass
	 *            配置接口
	 * @param data
	 *            存储数据
	 * @return 配置实例
	 * @throws ConfigurationException
	 *             接口不支持或数据错误
	 */
	ConfigurationInstance deserializeConfigurationInstance(Class<?> configurationClass, byte[] data)
			throws ConfigurationException;
}
