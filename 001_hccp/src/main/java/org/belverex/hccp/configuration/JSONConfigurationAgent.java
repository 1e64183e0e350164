/*
 * ConfigurationAgent that uses fastjson to turn configuration instances into JSON bytes and back,
 * wrapping every failure, reflection errors included, in ConfigurationDataException.
 */
package org.belverex.hccp.configuration;

import com.alibaba.fastjson.JSON;

/**
 * 基于fastJSON的ConfigurationAgent的实现
 * 
 */
public class JSONConfigurationAgent extends AbstractConfigurationAgent {
	public JSONConfigurationAgent() {
		super();
	}

	@Override
	protected ConfigurationInstance createConfigurationInstance(Class<? extends ConfigurationInstance> clazz)
			throws ConfigurationDataException {
		try {
			// Needs an accessible no-argument constructor; reflective failures surface as
			// ConfigurationDataException.
			return (ConfigurationInstance) clazz.newInstance();
		} catch (Throwable e) {
			throw new ConfigurationDataException(e.getMessage(), e);
		}
	}

	@Override
	protected ConfigurationInstance deserialize(Class<? extends ConfigurationInstance> clazz, byte[] data) throws ConfigurationDataException {
		try {
			// Null or empty data yields a fresh instance from the no-argument constructor rather
			// than a parse error.
			if (data == null || data.length == 0) {
				return clazz.newInstance();
			}
			return (ConfigurationInstance) JSON.parseObject(data, clazz);
		} catch (Throwable e) {
			throw new ConfigurationDataException(e.getMessage(), e);
		}
	}

	@Override
	protected byte[] serialize(ConfigurationInstance configuration)
			throws ConfigurationDataException {
		try {
			return JSON.toJSONBytes(configuration);
		} catch (Throwable e) {
			throw new ConfigurationDataException(e.getMessage(), e);
		}
	}
}
