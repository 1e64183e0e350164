/*
 * Spring component with an explicit bean name that extends JSONConfigurationAgent and passes the
 * four configuration instance classes to register in its constructor.
 */
package org.belverex.hccp.configuration.platform.service;

import org.belverex.hccp.configuration.JSONConfigurationAgent;
import org.belverex.hccp.configuration.annotation.ConfigurationAgent;
import org.springframework.stereotype.Component;

@ConfigurationAgent
@Component("configuration.platform.service.configurationAgent")
public class ConfigurationAgentImpl extends JSONConfigurationAgent {
	public ConfigurationAgentImpl() {
		// 手工注册各配置实例类
		register(JdbcConnectionCI.class);
		register(RedisCI.class);
		register(HttpConnectorCI.class);
		register(CronScheduleCI.class);
	}
}
