/*
 * Reads the Redis server clock through TIME and fails with ManagementException unless exactly two
 * fields come back; seconds returns only the seconds field.
 */
package org.belverex.hccp.management.redis;

import com.lambdaworks.redis.RedisConnection;

import java.util.List;

import org.belverex.hccp.management.common.ManagementException;

final class RedisTimestamps {
	/**
	 * Example: seconds 100 and microseconds 4321 give 100004321.
	 */
	static String timestamp(RedisConnection<String,String> conn){
		List<String> ts = null;
		if((ts = conn.time())==null || ts.size()!=2){
			throw new ManagementException("Get Timestamp from redis error");
		}
		// Concatenates both TIME fields as strings, seconds first, then microseconds padded to six digits.
		return ts.get(0)+"000000".substring(Math.min(6, ts.get(1).length()))+ts.get(1);
	}
	static String seconds(RedisConnection<String,String> conn){
		List<String> ts = null;
		if((ts = conn.time())==null || ts.size()!=2){
			throw new ManagementException("Get Timestamp from redis error");
		}
		return ts.get(0);
	}
}
