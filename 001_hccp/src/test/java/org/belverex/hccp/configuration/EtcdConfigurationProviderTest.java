/*
 * Runs the etcd configuration provider against one real etcd node that all tests in the class
 * share. Each test gets a fresh provider: connect builds a Spring context holding
 * ConfigurationAgentImpl, connects the provider to etcd, hands it the context and calls
 * afterPropertiesSet, and close destroys it again. Tests write configured entries with
 * EtcdServer.configure, then check what the provider returns or delivers to a registered
 * DynamicConfigurable.
 */
package org.belverex.hccp.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.belverex.hccp.configuration.platform.service.ConfigurationAgentImpl;
import org.belverex.hccp.configuration.platform.service.JdbcConnection;
import org.belverex.hccp.test.EtcdServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * E1 (revision rule), E2: the provider wired as ConfigurationProviderConfiguration and the
 * container wire it, against etcd.
 */
public class EtcdConfigurationProviderTest {

	/**
	 * The class name forms part of the etcd key, between the application and the code.
	 */
	private static final String JDBC = JdbcConnection.class.getName();

	private static EtcdServer etcd;
	private EtcdConfigurationProvider provider;

	@BeforeClass
	public static void startEtcd() throws Exception {
		etcd = new EtcdServer();
	}

	@AfterClass
	public static void stopEtcd() throws Exception {
		etcd.close();
	}

	@Before
	public void connect() throws Exception {
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.registerBean(ConfigurationAgentImpl.class);
		// The context is refreshed before the provider receives it, so its beans already exist
		// when afterPropertiesSet runs.
		ctx.refresh();
		provider = new EtcdConfigurationProvider();
		provider.connect(etcd.getEndpoints());
		provider.setApplicationContext(ctx);
		provider.afterPropertiesSet();
	}

	@After
	public void close() throws Exception {
		provider.destroy();
	}

	private static String uri(String db) {
		return "{\"uri\":\"jdbc:mariadb://127.0.0.1/" + db + "\"}";
	}

	@Test
	public void getConfigurationReturnsTheConfiguredInstance() throws Exception {
		etcd.configure("APP", JDBC, "e2", "/p", uri("e2"));
		assertEquals("jdbc:mariadb://127.0.0.1/e2", provider.getConfiguration("APP", JdbcConnection.class, "e2").getUri());
	}

	@Test
	public void getConfigurationRefusesUnknownAbsentAndUnconfigured() throws Exception {
		ConfigurationMeta meta = ConfigurationMeta.create(JdbcConnection.class, "placeholder", "/p");
		meta.setApplicationId("APP");
		provider.configProvider(Collections.singletonList(new Recorder(meta)));
		// Three requests must each throw ConfigurationNotFoundException: a type other than
		// JdbcConnection, a code with no entry in etcd, and a code registered through
		// configProvider but never configured. If any of them returns, fail names that call.
		for (Object[] call : new Object[][] { { String.class, "e2" }, { JdbcConnection.class, "absent" }, { JdbcConnection.class, "placeholder" } }) {
			try {
				provider.getConfiguration("APP", (Class<?>) call[0], (String) call[1]);
				fail(Arrays.toString(call));
			} catch (ConfigurationNotFoundException expected) {
			}
		}
	}

	@Test
	public void anOlderRevisionIsIgnored() throws Exception {
		// the instance key has no application: A's entry was created before B's, so A's later
		// changes and its delete are older than the live instance from B
		ConfigurationMeta meta = ConfigurationMeta.create(JdbcConnection.class, "rev", "/p");
		meta.setApplicationId("A");
		Recorder live = new Recorder(meta);
		provider.configProvider(Collections.singletonList(live));
		etcd.configure("A", JDBC, "rev", "/p", uri("a"));
		etcd.configure("B", JDBC, "rev", "/p", uri("b"));
		etcd.configure("A", JDBC, "rev", "/p", uri("c"));
		etcd.ctl("del", "/HCCP/CONFIGURATION/DATA/A/" + JDBC + "/rev");
		etcd.configure("B", JDBC, "rev", "/p", uri("d"));
		etcd.ctl("del", "/HCCP/CONFIGURATION/DATA/B/" + JDBC + "/rev");
		// Polls up to 50 times at 100 ms, about five seconds, until the four expected events have
		// arrived; the assertion runs either way.
		for (int i = 0; i < 50 && live.events.size() < 4; i++) {
			Thread.sleep(100);
		}
		// Trace: a is delivered; B's newer entry delivers b; c and A's delete are older and
		// dropped; d from B is delivered; B's delete invalidates.
		assertEquals(Arrays.asList("jdbc:mariadb://127.0.0.1/a", "jdbc:mariadb://127.0.0.1/b", "jdbc:mariadb://127.0.0.1/d", "invalidated"), live.events);
	}

	private static final class Recorder implements DynamicConfigurable {
		final List<String> events = new CopyOnWriteArrayList<>();
		private final ConfigurationMeta meta;

		Recorder(ConfigurationMeta meta) {
			this.meta = meta;
		}

		@Override
		public ConfigurationMeta getConfigurationMeta() {
			return meta;
		}

		@Override
		public void refreshConfiguration(ConfigurationInstance configuration) {
			events.add(((JdbcConnection) configuration).getUri());
		}

		@Override
		public void invalidateConfiguration() {
			events.add("invalidated");
		}
	}
}
