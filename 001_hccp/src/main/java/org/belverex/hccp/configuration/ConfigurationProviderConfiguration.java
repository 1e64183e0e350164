/*
 * Spring configuration that registers only classes annotated as ConfigurationAgent from the two
 * scanned packages, since default filters are off. It reads etcd.properties from the classpath and
 * builds the etcd-backed provider bean, which is connected before Spring receives it.
 */
package org.belverex.hccp.configuration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;

/**
 * 动态配置程序(Provider)配置文件
 * 
 */
@Configuration
@ComponentScan(basePackages = { "org.belverex.hccp", "com.dlyd.application" }, useDefaultFilters = false, includeFilters = {
		@ComponentScan.Filter(value = org.belverex.hccp.configuration.annotation.ConfigurationAgent.class) })
@PropertySource("classpath:etcd.properties")
public class ConfigurationProviderConfiguration {
	@Autowired
	private Environment environment;

	/**
	 * 构造动态配置提供者接口
	 * 
	 * @return 提供者接口
	 */
	@Bean("org.belverex.hccp.configuration.configurationProvider")
	public ConfigurationProviderConfigurer configurationProvider() {
		EtcdConfigurationProvider provider = new EtcdConfigurationProvider();
		// getRequiredProperty throws when etcd.endpoints is missing, so context startup fails; the
		// value is a comma-separated endpoint list that connect splits.
		provider.connect(this.environment.getRequiredProperty("etcd.endpoints"));
		return provider;
	}
}
