/*
 * Runs the example container under the redis profile. Its pool settings are written to etcd, and
 * log aggregation points at database 2 of the same redis-server. The trace counter is seeded
 * before start, so one echo must advance it by exactly one. The log test reads the aggregated list
 * in database 2 and checks that the default database holds no log keys. A third test starts three
 * more containers in parallel, one per bad aggregation setting, and expects each to exit with code
 * 1.
 */
package org.belverex.hccp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.stream.Stream;

import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageClient;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.test.EtcdServer;
import org.belverex.hccp.test.RedisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * F4, A6: the example container under the redis profile, its pool configured in etcd, with log
 * aggregation into a second database of the same redis-server.
 */
public class RedisProfileTest {

	private static final String REDIS = "org.belverex.hccp.configuration.platform.service.Redis";

	private static EtcdServer etcd;
	private static RedisServer redis;
	private static ContainerProcess c;

	@BeforeClass
	public static void start() throws Exception {
		etcd = new EtcdServer();
		redis = new RedisServer();
		// Seeding the counter makes the next trace number predictable: after one echo it must read
		// 1000000000000000001.
		redis.cli("set", "HCCP:PLATFORM:MESSAGE:TRACENO", "1000000000000000000");
		// Here both the configuration class and the key are the Redis class name.
		etcd.configure("EXAMPLE", REDIS, REDIS, "/平台/服务容器/Redis连接", "{\"host\":\"127.0.0.1\",\"port\":" + redis.getPort() + ",\"poolMaxTotal\":4}");
		c = new ContainerProcess();
		c.start(options(c, "-Dspring.profiles.active=redis", "-Dhccp.platform.service.container.log.aggregation.buffer.lines=100"));
	}

	@AfterClass
	public static void stop() throws Exception {
		c.close();
		redis.close();
		etcd.close();
	}

	/**
	 * Builds the JVM options every container here shares: admin port, etcd endpoints, INFO-level
	 * aggregation to redis host, port and db 2. The extra options in more are appended after
	 * these.
	 */
	private static String[] options(ContainerProcess c, String... more) {
		String[] o = { "-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints(),
				"-Dhccp.platform.service.container.log.aggregation.level=INFO",
				"-Dhccp.platform.service.container.log.aggregation.redis.host=127.0.0.1",
				"-Dhccp.platform.service.container.log.aggregation.redis.port=" + redis.getPort(),
				"-Dhccp.platform.service.container.log.aggregation.redis.db=2" };
		String[] all = new String[o.length + more.length];
		System.arraycopy(o, 0, all, 0, o.length);
		System.arraycopy(more, 0, all, o.length, more.length);
		return all;
	}

	@Test
	public void traceNumbersAndTimestampsComeFromRedis() throws Exception {
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		b.getRequest().newValue("text").set("r");
		PlatformMessage reply = PlatformMessageClient.sendAndReceive(b.build(), "127.0.0.1", c.listenerPort, 10);
		assertEquals("r", reply.visitor().getResponse().getValue("text", false));
		// redis-cli prints the value with a trailing newline.
		assertEquals("1000000000000000001\n", redis.cli("get", "HCCP:PLATFORM:MESSAGE:TRACENO"));
		// A cmdstat_time entry shows the TIME command was called on this server.
		assertTrue(redis.cli("info", "commandstats").contains("cmdstat_time:calls="));
	}

	@Test
	public void platformLogLinesGoToRedisLists() throws Exception {
		assertTrue(c.log().contains("将使用平台默认值：16384"));
		// -n 2 selects the aggregation database, and 0 to -1 reads the whole list.
		String lines = redis.cli("-n", "2", "lrange", "HCCP:LOG:org.belverex.hccp.platform.normal", "0", "-1");
		assertTrue(lines, lines.contains("|EXAMPLE0072") && lines.contains("||INFO||main||Startup Service Instance [回显服务 - echo]"));
		// No log lists may appear in the default database, so aggregation writes only to db 2.
		assertEquals("", redis.cli("keys", "HCCP:LOG:*").trim());
	}

	@Test
	public void refusesBadAggregationSettings() throws Exception {
		// Each bad value gets its own ContainerProcess, so the parallel starts do not share ports
		// or logs.
		Stream.of("redis.port=x", "redis.port=1023", "redis.db=0").parallel().forEach(bad -> {
			try (ContainerProcess r = new ContainerProcess()) {
				r.start(options(r, "-Dhccp.platform.service.container.log.aggregation." + bad));
				// The bad setting labels any failing assertion, which tells which of the three
				// starts went wrong.
				assertEquals(bad, 1, r.waitFor());
				assertTrue(bad, r.log().contains("日志汇聚参数配置错误，平台启动失败"));
			} catch (Exception e) {
				// Checked exceptions cannot leave the lambda, so they are wrapped in
				// AssertionError to fail the test.
				throw new AssertionError(e);
			}
		});
	}
}
