/*
 * Supplies managed service agents, each with its own Redis client, built from the host and port
 * this factory was created with.
 */
package org.belverex.hccp.management.redis;

import org.belverex.hccp.management.common.ManagedServiceAgent;
import org.belverex.hccp.management.common.ManagedServiceAgentFactory;

class RedisServiceAgentFactory implements ManagedServiceAgentFactory {
	private String host;
	private int port;
	RedisServiceAgentFactory(String host,int port){
		this.host = host;
		this.port = port;
	}
	@Override
	public ManagedServiceAgent createAgent() {
		return new RedisServiceAgent(host,port);
	}
}
