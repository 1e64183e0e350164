/*
 * Configuration instance for a Redis server and its pool limits, exposed through Redis.
 * updateFieldValues fills the fields from a key-to-value map. setConfigurableEntityFieldValues
 * writes them back as text to managed fields matched by code, and every numeric value goes through
 * the ConfigurationUtils helpers. The host starts as null and the port as 0, while the three pool
 * limits start as null to mean unset.
 */
package org.belverex.hccp.configuration.platform.service;

import java.util.List;
import java.util.Map;

import org.belverex.hccp.configuration.ConfigurationUtils;
import org.belverex.hccp.configuration.ManagedConfigurationField;
import org.belverex.hccp.configuration.annotation.ConfigurationInstance;
import org.belverex.hccp.configuration.annotation.ConfigurationValue;

@ConfigurationInstance(impl = Redis.class)
public class RedisCI extends org.belverex.hccp.configuration.ConfigurationInstance implements Redis {

	// Field Keys
	private static final String hostKey = "host";
	private static final String portKey = "port";
	private static final String poolMinIdleKey = "poolMinIdle";
	private static final String poolMaxIdleKey = "poolMaxIdle";
	private static final String poolMaxTotalKey = "poolMaxTotal";

	@Override
	@ConfigurationValue(code = hostKey, title = "服务地址", order = 1)
	public String getHost() {
		return this.host;
	}

	private String host;

	public void setHost(String value) {
		this.host = value;
	}

	@Override
	@ConfigurationValue(code = portKey, title = "服务端口", order = 2)
	public int getPort() {
		return this.port;
	}

	/**
	 * A primitive int, unlike the Integer pool limits, so it always holds a number and reads 0
	 * until it is set.
	 */
	private int port;

	public void setPort(int value) {
		this.port = value;
	}

	@Override
	@ConfigurationValue(code = poolMinIdleKey, title = "连接池 minIdle", order = 3)
	public Integer getPoolMinIdle() {
		return poolMinIdle;
	}

	private Integer poolMinIdle = null;
	public void setPoolMinIdle(Integer poolMinIdle) {
		this.poolMinIdle = poolMinIdle;
	}

	@Override
	@ConfigurationValue(code = poolMaxIdleKey, title = "连接池 maxIdle", order = 4)
	public Integer getPoolMaxIdle() {
		return poolMaxIdle;
	}

	private Integer poolMaxIdle = null;
	public void setPoolMaxIdle(Integer poolMaxIdle) {
		this.poolMaxIdle = poolMaxIdle;
	}

	@Override
	@ConfigurationValue(code = poolMaxTotalKey, title = "连接池 maxTotal", order = 5)
	public Integer getPoolMaxTotal() {
		return poolMaxTotal;
	}

	private Integer poolMaxTotal = null;
	public void setPoolMaxTotal(Integer poolMaxTotal) {
		this.poolMaxTotal = poolMaxTotal;
	}
	
	@Override
	public void setConfigurableEntityFieldValues(List<ManagedConfigurationField> fields) {
		for (ManagedConfigurationField field : fields) {
			if (hostKey.equals(field.getCode())) {
				field.setValue(this.host);
			} else if (portKey.equals(field.getCode())) {
				// The int port is boxed to an Integer here so it uses the same helper as the pool
				// limits.
				field.setValue(ConfigurationUtils.nullableIntegerToString(this.port));
			} else if (poolMinIdleKey.equals(field.getCode())) {
				field.setValue(ConfigurationUtils.nullableIntegerToString(this.poolMinIdle));
			} else if (poolMaxIdleKey.equals(field.getCode())) {
				field.setValue(ConfigurationUtils.nullableIntegerToString(this.poolMaxIdle));
			} else if (poolMaxTotalKey.equals(field.getCode())) {
				field.setValue(ConfigurationUtils.nullableIntegerToString(this.poolMaxTotal));
			}
		}
	}

	@Override
	public void updateFieldValues(Map<String, Object> fields) {
		if (fields != null) {
			for (Map.Entry e : fields.entrySet()) {
				String key = (String)e.getKey();
				// toString is called on every value, even one under an unknown key, so no map
				// value may be null.
				String value = e.getValue().toString();

				if (hostKey.equals(key)) {
					this.host = value;
				} else if (portKey.equals(key)) {
					// The helper's Integer result is unboxed into the int field, so the port text
					// must yield a number rather than null.
					this.port = ConfigurationUtils.stringToNullableInteger(value);
				} else if (poolMinIdleKey.equals(key)) {
					this.poolMinIdle = ConfigurationUtils.stringToNullableInteger(value);
				} else if (poolMaxIdleKey.equals(key)) {
					this.poolMaxIdle = ConfigurationUtils.stringToNullableInteger(value);
				} else if (poolMaxTotalKey.equals(key)) {
					this.poolMaxTotal = ConfigurationUtils.stringToNullableInteger(value);
				}
			}
		}
	}

	@Override
	public void delete() {
		// 在此执行删除之前的操作。
	}
}
