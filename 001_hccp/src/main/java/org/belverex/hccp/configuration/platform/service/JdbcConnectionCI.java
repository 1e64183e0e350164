/*
 * Configuration instance for a JDBC connection and its pool, exposed through JdbcConnection. Each
 * setting has a key constant, a getter tagged with ConfigurationValue that uses the key as code
 * with an order from 1 to 7, and a plain setter. updateFieldValues reads the settings from a
 * key-to-value map. setConfigurableEntityFieldValues copies them back as text into managed fields
 * matched by code. Unknown keys and codes are skipped both ways.
 */
package org.belverex.hccp.configuration.platform.service;

import java.util.List;
import java.util.Map;

import org.belverex.hccp.configuration.ConfigurationUtils;
import org.belverex.hccp.configuration.ManagedConfigurationField;
import org.belverex.hccp.configuration.annotation.ConfigurationInstance;
import org.belverex.hccp.configuration.annotation.ConfigurationValue;

@ConfigurationInstance(impl = JdbcConnection.class)
public class JdbcConnectionCI extends org.belverex.hccp.configuration.ConfigurationInstance implements
		JdbcConnection {

	// Field Keys
	private static final String driverClassNameKey = "driverClassName";
	private static final String uriKey = "uri";
	private static final String userNameKey = "userName";
	private static final String passwordKey = "password";
	private static final String poolInitialSizeKey = "poolInitialSize";
	private static final String poolMaxActiveKey = "poolMaxActive";
	private static final String validationQueryKey = "validationQuery";

	@Override
	@ConfigurationValue(code = driverClassNameKey, title = "JDBC Driver", order = 1)
	public String getDriverClassName() {
		return this.driverClassName;
	}

	private String driverClassName;

	public void setDriverClassName(String value) {
		this.driverClassName = value;
	}

	@Override
	@ConfigurationValue(code = uriKey, title = "JDBC URI", order = 2)
	public String getUri() {
		return this.uri;
	}

	private String uri;

	public void setUri(String value) {
		this.uri = value;
	}

	@Override
	@ConfigurationValue(code = userNameKey, title = "数据库用户名", order = 3)
	public String getUserName() {
		return this.userName;
	}

	private String userName;

	public void setUserName(String value) {
		this.userName = value;
	}

	@Override
	@ConfigurationValue(code = passwordKey, title = "密码", order = 4)
	public String getPassword() {
		return this.password;
	}

	/**
	 * Kept as plain text and copied unchanged into the managed field by
	 * setConfigurableEntityFieldValues.
	 */
	private String password;

	public void setPassword(String value) {
		this.password = value;
	}

	@Override
	@ConfigurationValue(code = poolInitialSizeKey, title = "连接池 InitialSize", order = 5)
	public Integer getPoolInitialSize() {
		return this.poolInitialSize;
	}

	/**
	 * Boxed, so a pool size can stay unset as null.
	 */
	private Integer poolInitialSize;

	public void setPoolInitialSize(Integer value) {
		this.poolInitialSize = value;
	}

	@Override
	@ConfigurationValue(code = poolMaxActiveKey, title = "连接池 MaxActive", order = 6)
	public Integer getPoolMaxActive() {
		return this.poolMaxActive;
	}

	private Integer poolMaxActive;

	public void setPoolMaxActive(Integer value) {
		this.poolMaxActive = value;
	}

	@Override
	@ConfigurationValue(code = validationQueryKey, title = "连接检测SQL语句", order = 7)
	public String getValidationQuery() {
		return this.validationQuery;
	}

	private String validationQuery;

	public void setValidationQuery(String value) {
		this.validationQuery = value;
	}

	@Override
	public void setConfigurableEntityFieldValues(
			List<ManagedConfigurationField> fields) {
		// Each field is tested against the seven codes in turn, and a field that matches none
		// keeps its value.
		for (ManagedConfigurationField field : fields) {
			if (driverClassNameKey.equals(field.getCode())) {
				field.setValue(this.driverClassName);
			} else if (uriKey.equals(field.getCode())) {
				field.setValue(this.uri);
			} else if (userNameKey.equals(field.getCode())) {
				field.setValue(this.userName);
			} else if (passwordKey.equals(field.getCode())) {
				field.setValue(this.password);
			} else if (poolInitialSizeKey.equals(field.getCode())) {
				// The pool sizes go through ConfigurationUtils.nullableIntegerToString because the
				// managed field takes text while these fields are Integer objects.
				field.setValue(ConfigurationUtils.nullableIntegerToString(this.poolInitialSize));
			} else if (poolMaxActiveKey.equals(field.getCode())) {
				field.setValue(ConfigurationUtils.nullableIntegerToString(this.poolMaxActive));
			} else if (validationQueryKey.equals(field.getCode())) {
				field.setValue(this.validationQuery);
			}
		}
	}

	@Override
	public void updateFieldValues(Map<String, Object> fields) {
		if (fields != null) {
			// Keys missing from the map leave their fields as they are, so a partial map updates
			// only the settings it names. Each value has toString called on it, so it must not be
			// null.
			for (Map.Entry entry : fields.entrySet()) {
				String key = (String) entry.getKey();
				String value = entry.getValue().toString();

				if (driverClassNameKey.equals(key)) {
					this.driverClassName = value;
				} else if (uriKey.equals(key)) {
					this.uri = value;
				} else if (userNameKey.equals(key)) {
					this.userName = value;
				} else if (passwordKey.equals(key)) {
					this.password = value;
				} else if (poolInitialSizeKey.equals(key)) {
					// The reverse ConfigurationUtils helper turns the text back into the Integer
					// field.
					this.poolInitialSize = ConfigurationUtils.stringToNullableInteger(value);
				} else if (poolMaxActiveKey.equals(key)) {
					this.poolMaxActive = ConfigurationUtils.stringToNullableInteger(value);
				} else if (validationQueryKey.equals(key)) {
					this.validationQuery = value;
				}
			}
		}
	}

	@Override
	public void delete() {
		// 在此执行删除之前的操作。
	}
}
