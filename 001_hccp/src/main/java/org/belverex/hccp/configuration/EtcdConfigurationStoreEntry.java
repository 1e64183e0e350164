/*
 * Holds one etcd key with its value and the create and modify revisions last recorded for it.
 * setValue replaces the value only when the caller quotes the same revisions the entry holds, an
 * optimistic check. The package-level setters record revisions and raw sequences without that
 * check.
 */
package org.belverex.hccp.configuration;

import io.etcd.jetcd.ByteSequence;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * Etcd存储entry
 * 
 *
 */
final class EtcdConfigurationStoreEntry implements ConfigurationStoreEntry {
	/** key **/
	private ByteSequence key = null;
	/** 数据 **/
	private ByteSequence value = ByteSequence.EMPTY;
	/** enabled **/
	private boolean enabled = true;
	/** 创建版本号 **/
	private long createRevision = 0L;
	/** 修改版本号 **/
	private long modifyRevision = 0L;

	/**
	 * 构造EtcdConfigurationStoreEntry
	 * 
	 * @param key
	 *            key
	 * @param enabled
	 *            是否启用新建
	 */
	EtcdConfigurationStoreEntry(String key, boolean enabled) {
		// Blank or whitespace-only keys are rejected; a key with surrounding spaces is accepted
		// and stored untrimmed.
		if (StringUtils.trimToNull(key) == null) {
			throw new IllegalArgumentException("key is null");
		}
		this.key = ByteSequence.from(key, StandardCharsets.UTF_8);
		this.enabled = enabled;
	}

	@Override
	public long getCreateRevision() {
		return createRevision;
	}

	void setCreateRevision(long createRevision) {
		this.createRevision = createRevision;
	}

	@Override
	public long getModifyRevision() {
		return modifyRevision;
	}

	void setModifyRevision(long modifyRevision) {
		this.modifyRevision = modifyRevision;
	}

	ByteSequence getKey() {
		return this.key;
	}

	boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public boolean setValue(byte[] value, long createRevision, long modifyRevision) {
		// For example, an entry holding revisions (3,7) accepts setValue(v,3,7) but returns false
		// for (3,8) and keeps its value; a null value is stored as empty bytes.
		if (createRevision != this.createRevision || modifyRevision != this.modifyRevision) {
			return false;
		}
		if (value == null) {
			this.value = ByteSequence.EMPTY;
		} else {
			this.value = ByteSequence.from(value);
		}
		return true;
	}

	void setValueSequence(ByteSequence value) {
		this.value = value;
	}

	@Override
	public byte[] getValue() {
		return this.value.getBytes();
	}

	ByteSequence getValueSequence() {
		return this.value;
	}
}
