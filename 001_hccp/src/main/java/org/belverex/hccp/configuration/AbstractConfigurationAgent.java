/*
 * Maps each configuration interface to the ConfigurationInstance subclass that implements it,
 * filled by register from the impl value of that class's @ConfigurationInstance annotation.
 * getSupportingClasses reports those interfaces. deserializeConfigurationInstance resolves the
 * subclass for an interface and hands it, with the stored bytes, to the subclass's deserialize, so
 * the byte format lives in subclasses.
 */
package org.belverex.hccp.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * ConfigurationAgent基类, 维护配置接口到配置实例类的映射
 * 
 */
public abstract class AbstractConfigurationAgent implements ConfigurationAgent {
	/** 配置接口到配置实例类 **/
	private final Map<Class<?>, Class<? extends ConfigurationInstance>> instanceClasses = new HashMap<>();

	/**
	 * 注册配置实例类, 配置接口取自其@ConfigurationInstance(impl)
	 * 
	 * @param clazz
	 *            配置实例类
	 */
	protected final void register(Class<? extends ConfigurationInstance> clazz) {
		org.belverex.hccp.configuration.annotation.ConfigurationInstance annotation = clazz
				.getAnnotation(org.belverex.hccp.configuration.annotation.ConfigurationInstance.class);
		if (annotation == null) {
			throw new IllegalArgumentException("@ConfigurationInstance not found on " + clazz.getName());
		}
		// A second class registered for the same interface replaces the first, so the last
		// register call wins.
		this.instanceClasses.put(annotation.impl(), clazz);
	}

	@Override
	public Class<?>[] getSupportingClasses() {
		return this.instanceClasses.keySet().toArray(new Class<?>[0]);
	}

	@Override
	public ConfigurationInstance deserializeConfigurationInstance(Class<?> configurationClass, byte[] data)
			throws ConfigurationException {
		Class<? extends ConfigurationInstance> clazz = this.instanceClasses.get(configurationClass);
		if (clazz == null) {
			// An unregistered interface fails here, before deserialize runs, with the interface's
			// full name as message.
			throw new ConfigurationNotFoundException(configurationClass.getName());
		}
		return this.deserialize(clazz, data);
	}

	/**
	 * 构造空的配置实例
	 */
	protected abstract ConfigurationInstance createConfigurationInstance(Class<? extends ConfigurationInstance> clazz)
			throws ConfigurationDataException;

	/**
	 * 反序列化配置实例
	 */
	protected abstract ConfigurationInstance deserialize(Class<? extends ConfigurationInstance> clazz, byte[] data)
			throws ConfigurationDataException;

	/**
	 * 序列化配置实例
	 */
	protected abstract byte[] serialize(ConfigurationInstance configuration) throws ConfigurationDataException;
}
