/*
 * Groups a configuration's meta with its list of fields and the etcd create and modify revisions
 * recorded for it. Class, path and code are read through the meta, and both revisions stay 0 until
 * package code sets them.
 */
package org.belverex.hccp.configuration;

import java.util.Collections;
import java.util.List;

/**
 * 配置的状态和版本
 * 
 */
public class ManagedConfigurationModel {
	private ConfigurationMeta meta;
	private List<ManagedConfigurationField> fields = null;
	// etcd state及配置状况
	private long createRevision = 0L;
	private long modifyRevision = 0L;

	ManagedConfigurationModel(ConfigurationMeta meta) {
		this.meta = meta;
	}

	public void setFields(List<ManagedConfigurationField> fields) {
		this.fields = fields;
	}

	/**
	 * Never returns null: with no list set it returns an empty list, otherwise a read-only view,
	 * which callers cannot change but which reflects later changes made through the original list.
	 */
	public List<ManagedConfigurationField> getFields() {
		if (this.fields == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(this.fields);
	}

	public Class<?> getClazz() {
		return this.meta.getConfigurationClass();
	}

	public String getConfigurationClassName() {
		return this.meta.getConfigurationClass().getName();
	}

	public String getPath() {
		return this.meta.getPath();
	}

	public String getCode() {
		return this.meta.getCode();
	}

	public int getFieldCount() {
		if (this.fields == null)
			return 0;
		return this.fields.size();
	}

	ConfigurationMeta getMeta() {
		return this.meta;
	}

	static ManagedConfigurationModel create(ConfigurationMeta meta) {
		return new ManagedConfigurationModel(meta);
	}

	void setCreateRevision(long createRevision) {
		this.createRevision = createRevision;
	}

	void setModifyRevision(long modifyRevision) {
		this.modifyRevision = modifyRevision;
	}

	public long getCreateRevision() {
		return this.createRevision;
	}

	public long getModifyRevision() {
		return this.modifyRevision;
	}
}
