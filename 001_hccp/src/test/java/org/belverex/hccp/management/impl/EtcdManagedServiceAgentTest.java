package org.belverex.hccp.management.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.belverex.hccp.management.common.Destination;
import org.belverex.hccp.management.common.ManagedServiceAgent;
import org.belverex.hccp.management.common.ServiceEndpoint;
import org.belverex.hccp.management.common.ServiceInstanceMeta;
import org.belverex.hccp.test.EtcdServer;
import org.junit.Test;

/**
 * G1 and findServiceEndpoint through agents from the factory, one used as the container uses it
 * (online, listener, offline), one as a platform-message connector does (lookups only).
 */
public class EtcdManagedServiceAgentTest {

	private static final String STATUS = "/HCCP/MANAGEMENT/APPLICATION/APP/SERVICE/INSTANCE/STATUS/SVC-1";

	@Test
	public void publishesFindsAndWithdrawsTheEndpoint() throws Exception {
		try (EtcdServer etcd = new EtcdServer()) {
			EtcdManagedServiceAgentFactory factory = new EtcdManagedServiceAgentFactory(etcd.getEndpoints());
			ManagedServiceAgent agent = factory.createAgent();
			ServiceInstanceMeta meta = agent.getManagedServiceInstanceMeta();
			meta.setApplicationId("APP");
			meta.setApplicationName("app");
			meta.setId("SVC");
			meta.setName("svc");
			meta.setInstanceId("SVC-1");
			agent.online();
			Destination destination = new Destination();
			destination.setHost("127.0.0.1");
			destination.setPort(9);
			agent.onlineServiceListener("L", destination);

			ManagedServiceAgent connector = factory.createAgent();
			ServiceEndpoint endpoint = connector.findServiceEndpoint("APP", "SVC", "code");
			assertEquals("127.0.0.1:9", endpoint.getAddress() + ":" + endpoint.getPort());
			assertNull(connector.findServiceEndpoint("APP", "OTHER", "code"));
			// a second listener going offline leaves the endpoint of the one still serving
			Destination second = new Destination();
			second.setHost("127.0.0.1");
			second.setPort(10);
			agent.onlineServiceListener("M", second);
			agent.offlineServiceListener("M");
			endpoint = connector.findServiceEndpoint("APP", "SVC", "code");
			assertEquals("127.0.0.1:9", endpoint.getAddress() + ":" + endpoint.getPort());

			agent.offline();
			assertEquals("", etcd.ctl("get", STATUS));
			assertNull(connector.findServiceEndpoint("APP", "SVC", "code"));
			// offline again (a shutdown after an offline command) is harmless; online starts clean
			agent.offline();
			agent.online();
			assertTrue(etcd.ctl("get", STATUS).endsWith("\n1\n"));
		}
	}
}
