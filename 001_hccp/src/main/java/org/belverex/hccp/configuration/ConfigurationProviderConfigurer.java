package org.belverex.hccp.configuration;

import java.util.Collection;

/**
 * 配置提供者
 * 
 */
public interface ConfigurationProviderConfigurer extends ConfigurationProvider {
	/**
	 * 配置Provider
	 * 
	 * @param configurables
	 */
	void configProvider(Collection<DynamicConfigurable> configurables);
}
