/*
 * Runs RedisSequenceGenerator over a LettuceSupport against a real Redis server. It checks the
 * refusals before configuration, for a counter that is too short and for one that is exhausted,
 * and that a pooled connection survives a refresh.
 */
package org.belverex.hccp.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.lettuce.core.api.StatefulRedisConnection;

import org.belverex.hccp.configuration.platform.service.RedisCI;
import org.belverex.hccp.platform.common.LettuceSupport;
import org.belverex.hccp.test.RedisServer;
import org.junit.Test;

/**
 * F4: the rules of the Redis trace number (at least 19 digits, not exhausted) and the pool's
 * configuration life.
 */
public class RedisSequenceGeneratorTest {

	/**
	 * Expects nextSequence to throw ServiceException whose cause message contains the given text;
	 * a returned number fails with that text.
	 */
	private static void refused(RedisSequenceGenerator sg, String message) {
		try {
			sg.nextSequence();
			throw new AssertionError(message);
		} catch (ServiceException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(message));
		}
	}

	@Test
	public void takesValidTraceNumbersFromTheConfiguredPool() throws Exception {
		try (RedisServer redis = new RedisServer()) {
			LettuceSupport support = new LettuceSupport("code", "/path");
			RedisSequenceGenerator sg = new RedisSequenceGenerator();
			sg.setRedisSupport(support);
			refused(sg, "Redis connection pool not configured");

			RedisCI conf = new RedisCI();
			conf.setHost("127.0.0.1");
			conf.setPort(redis.getPort());
			support.refreshConfiguration(conf);
			// No counter key is stored yet, and the number the generator gets is refused as
			// invalid.
			refused(sg, "Invalid Message TraceNo");
			redis.cli("set", "HCCP:PLATFORM:MESSAGE:TRACENO", "1000000000000000000");
			// A stored 10^18 is the smallest nineteen-digit number, and the next call answers one
			// more.
			assertEquals(1000000000000000001L, sg.nextSequence());
			redis.cli("set", "HCCP:PLATFORM:MESSAGE:TRACENO", "1000000090000000000");
			refused(sg, "Message TraceNo has been exhausted");
			// a connection borrowed before a refresh still answers
			try (StatefulRedisConnection<String, String> held = support.getPooledStringConnection()) {
				support.refreshConfiguration(conf);
				assertEquals("PONG", held.sync().ping());
			}

			support.invalidateConfiguration();
			refused(sg, "Redis connection pool not configured");
		}
	}
}
