/*
 * Spring factory bean that creates a RedisRuntimeManager from the injected Redis host and port and
 * exposes it as a RuntimeManager. Both values must be set before Spring calls createInstance,
 * since they are passed in as they stand.
 */
package org.belverex.hccp.management.redis;

import org.belverex.hccp.management.common.RuntimeManager;
import org.springframework.beans.factory.config.AbstractFactoryBean;

public class RuntimeManagerFactory extends AbstractFactoryBean<RuntimeManager>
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
		return RuntimeManager.class ;
	}

	@Override
	protected RuntimeManager createInstance() throws Exception
	{
		RuntimeManager runtimeManager = new RedisRuntimeManager( redisHost, redisPort ) ;

		return runtimeManager ;
	}
}
