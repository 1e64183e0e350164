/*
 * Spring factory bean that builds a Redis-backed ManagedServiceAgentFactory from the host and port
 * injected through its setters. AbstractFactoryBean is a singleton by default, so the factory is
 * created once, after properties are set. A port that was never set stays 0.
 */
package org.belverex.hccp.management.redis;

import org.belverex.hccp.management.common.ManagedServiceAgentFactory;
import org.springframework.beans.factory.config.AbstractFactoryBean;

public class ManagedServiceAgentFactoryFactory extends AbstractFactoryBean<ManagedServiceAgentFactory>
{
	private String redisHost ;
	private int redisPort ;

	public void setRedisHost( String redisHost ) {
		this.redisHost = redisHost;
	}

	public void setRedisPort( int redisPort ) {
		this.redisPort = redisPort;
	}

	@Override
	public Class<?> getObjectType()
	{
		return ManagedServiceAgentFactory.class ;
	}

	@Override
	protected ManagedServiceAgentFactory createInstance() throws Exception
	{
		ManagedServiceAgentFactory agentFactory = new RedisManagedServiceAgentFactory( redisHost, redisPort ) ;

		return agentFactory ;
	}
}
