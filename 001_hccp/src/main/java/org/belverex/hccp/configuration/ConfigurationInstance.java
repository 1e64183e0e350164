/*
 * Base of every configuration instance: carries two store revisions, kept out of fastjson output,
 * and leaves field binding, updates and the delete hook to subclasses.
 */
package org.belverex.hccp.configuration;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 配置实例
 * 
 */
public abstract class ConfigurationInstance {
	/** 版本号(etcd createRevision) **/
	private long versionNumber = 0L;
	/** 序列号(etcd modRevision) **/
	private long sequenceNumber = 0L;

	/**
	 * Excluded from fastjson serialization, so fastjson output of an instance omits both
	 * revisions.
	 */
	@JSONField(serialize = false)
	public long getVersionNumber() {
		return this.versionNumber;
	}

	/**
	 * Package-private, so only the configuration package can set the revisions.
	 */
	void setVersionNumber(long versionNumber) {
		this.versionNumber = versionNumber;
	}

	@JSONField(serialize = false)
	public long getSequenceNumber() {
		return this.sequenceNumber;
	}

	void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * 配置已删除
	 */
	final void markDeleted() {
		// markDeleted is final, so every deletion marked through it runs the subclass's delete
		// hook.
		this.delete();
	}

	/**
	 * 将配置值写入管理字段
	 * 
	 * @param fields
	 *            管理字段
	 */
	public abstract void setConfigurableEntityFieldValues(List<ManagedConfigurationField> fields);

	/**
	 * 按字段code更新配置值
	 * 
	 * @param fields
	 *            code到值的映射
	 * @throws ConfigurationDataException
	 *             数据错误
	 */
	public abstract void updateFieldValues(Map<String, Object> fields) throws ConfigurationDataException;

	/**
	 * 删除之前的操作
	 */
	public abstract void delete();
}
