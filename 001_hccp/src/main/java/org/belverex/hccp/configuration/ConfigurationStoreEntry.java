package org.belverex.hccp.configuration;

/**
 * 配置存储entry
 * 
 */
public interface ConfigurationStoreEntry {
	/**
	 * 数据建立版本号
	 * 
	 * @return 数据建立版本号
	 */
	public long getCreateRevision();

	/**
	 * 数据修改版本号
	 * 
	 * @return 数据修改版本号
	 */
	public long getModifyRevision();

	/**
	 * 设置数据和版本
	 * 
	 * @param value
	 *            数据
	 * @param createRevision
	 *            创建版本号
	 * @param modifyRevision
	 *            修改版本号
	 * @return 如果创建版本号和修改版本和实例中一致返回true
	 */
	public boolean setValue(byte[] value, long createRevision, long modifyRevision);

	/**
	 * 获取数据
	 * 
	 * @return 数据
	 */
	public byte[] getValue();
}
