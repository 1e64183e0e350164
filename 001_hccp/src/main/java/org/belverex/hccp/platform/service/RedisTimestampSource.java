/*
 * Takes a timestamp from the Redis TIME command over a pooled Lettuce connection, which
 * try-with-resources closes after use.
 */
package org.belverex.hccp.platform.service;

import io.lettuce.core.api.StatefulRedisConnection;

import java.util.List;

import org.belverex.hccp.platform.common.LettuceSupport;
import org.springframework.beans.factory.annotation.Autowired;

final class RedisTimestampSource extends TimestampSource {
	@Autowired
	private LettuceSupport lettuceSupport;
	
	@Override
	final long getTimestamp() {
		try {
			
			try(StatefulRedisConnection<String, String> conn = lettuceSupport.getPooledStringConnection()){
				List<String> results = conn.sync().time();
				if(results == null || results.size() != 2) {
					throw new ServiceException("Get Timestamp from redis error");
				}else {
					// TIME returns seconds and microseconds as strings; seconds 12 and micros 250
					// give 12000250. Any failure, including a malformed reply, becomes a
					// ServiceException.
					return Long.parseLong(results.get(0))*1000000 + Long.parseLong(results.get(1));
				}
			}
		} catch (Throwable e) {
			throw new ServiceException("Can't get TS from Redis Service:"+e.getMessage(), e);
		}
	}
	
}
