package org.belverex.hccp.configuration;

/**
 * 动态配置存储接口
 * 
 */
public interface ConfigurationStore {
	/**
	 * 获取配置Entry
	 * 
	 * @param key
	 *            key
	 * @param create
	 *            如果不存在是否创建
	 * @return
	 * @throws ConfigurationStoreException
	 *             error
	 */
	ConfigurationStoreEntry entry(String key, boolean create) throws ConfigurationStoreException;

	/**
	 * 保存配置
	 * 
	 * @param entry
	 *            entry
	 * @return 成功true
	 * @throws ConfigurationStoreException
	 *             error
	 */
	boolean save(ConfigurationStoreEntry entry) throws ConfigurationStoreException;

	/**
	 * 加载配置数据
	 * 
	 * @param entry
	 *            entry
	 * @return 成功返回true
	 * @throws ConfigurationStoreException
	 *             异常
	 */
	boolean load(ConfigurationStoreEntry entry) throws ConfigurationStoreException;

	/**
	 * 判断配置是否存在
	 * 
	 * @param key
	 *            key
	 * @return 存在true
	 * @throws ConfigurationStoreException
	 *             error
	 */
	boolean exists(String key) throws ConfigurationStoreException;
}
