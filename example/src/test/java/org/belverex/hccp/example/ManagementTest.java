/*
 * Starts etcd and two example containers; the second container's instance XML is moved to location
 * local2. Builds a Spring console context from inline XML whose manager element points at that
 * etcd, and takes its RuntimeManager. Start-up maps each listed instance to i1 or i2 by location.
 * All tests share this state and run in name order: the listing checks first, then master
 * failover, then listener and instance commands, and last the shutdown of c2, which no later test
 * could survive. Helpers poll conditions, read the elected master from etcd and send echo
 * messages.
 */
package org.belverex.hccp.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.belverex.hccp.management.common.RuntimeManager;
import org.belverex.hccp.management.common.ServiceInstanceMetaWithStatus;
import org.belverex.hccp.management.common.ServiceMeta;
import org.belverex.hccp.platform.common.PlatformStatus;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageClient;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.CommandResult;
import org.belverex.hccp.test.EtcdServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

/**
 * G1-G4: two instances of the example service (the second with another location, so another
 * instance id, and its own port) against one etcd, seen and driven by the console's RuntimeManager
 * from {@code <manager:manager endpoints>}. The tests run in name order (a: G4, b: G2, c: G3, d: G1, which shuts c2 down).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ManagementTest {

	/**
	 * Application, service and listener ids used by the example service. KEYS is the etcd prefix
	 * under which the master election and instance status entries are read below.
	 */
	private static final String APP = "EXAMPLE", SVC = "ECHO", LSN = "ECHO-PML";
	private static final String KEYS = "/HCCP/MANAGEMENT/APPLICATION/EXAMPLE/SERVICE/";

	private static EtcdServer etcd;
	private static ContainerProcess c1, c2;
	private static GenericXmlApplicationContext console;
	private static RuntimeManager manager;
	private static String i1, i2;

	@BeforeClass
	public static void start() throws Exception {
		etcd = new EtcdServer();
		c1 = new ContainerProcess();
		c2 = new ContainerProcess();
		File xml = new File(c2.conf, "hccp-platform-service-instance-echo.xml");
		// Only c2's copy of the XML is edited; start() later tells the two instances apart by this
		// location value.
		FileUtils.writeStringToFile(xml, FileUtils.readFileToString(xml, UTF_8).replace("location=\"local\"", "location=\"local2\""), UTF_8);
		c1.start("-Dhccp.platform.container.admin.port=" + c1.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints());
		c2.start("-Dhccp.platform.container.admin.port=" + c2.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints());
		console = new GenericXmlApplicationContext(new ByteArrayResource(("<beans xmlns='http://www.springframework.org/schema/beans'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:manager='http://www.belverex.org/schema/hccp/management/manager'"
				+ " xsi:schemaLocation='http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd"
				+ " http://www.belverex.org/schema/hccp/management/manager http://www.belverex.org/schema/hccp/management/manager/hccp-manager.xsd'>"
				+ "<manager:manager endpoints='" + etcd.getEndpoints() + "'/></beans>").getBytes(UTF_8)));
		manager = console.getBean(RuntimeManager.class);
		// Relies on ECHO being the first listed service; any instance whose location is not local
		// is taken as i2.
		for (ServiceInstanceMetaWithStatus instance : manager.listServices(APP).get(0).getInstances()) {
			if ("local".equals(instance.getLocation())) {
				i1 = instance.getInstanceId();
			} else {
				i2 = instance.getInstanceId();
			}
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// The console is closed before the containers and the etcd it reads from.
		console.close();
		c1.close();
		c2.close();
		etcd.close();
	}

	/**
	 * Sets the request's text value and returns the whole reply, so callers can check either the
	 * platform status code or the echoed text.
	 */
	private static PlatformMessage echo(ContainerProcess c, String text) throws Exception {
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		b.getRequest().newValue("text").set(text);
		return PlatformMessageClient.sendAndReceive(b.build(), "127.0.0.1", c.listenerPort, 10);
	}

	/**
	 * Polls every 100 ms, up to 100 times, then asserts the condition once more. A timeout
	 * therefore fails with an assertion instead of returning quietly.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	/**
	 * The value at the service's election key is the master's instance id; trim drops etcdctl's
	 * trailing newline.
	 */
	private static String master() throws Exception {
		return etcd.ctl("get", KEYS + "MASTER/ELECTION/" + SVC, "--print-value-only").trim();
	}

	private static boolean listenerOnline(String instance) {
		return manager.loadServiceListenerMetaWithStatus(APP, instance, LSN).isOnline();
	}

	@Test
	public void d_g1_shutdownTakesTheInstanceOfflineAtOnce() throws Exception {
		// Status 1 marks an online instance and 0 an offline or unknown one, as the other tests
		// show. c2 must still be up from the earlier tests.
		assertTrue(manager.loadServiceInstanceStatus(APP, i2).getStatus() == 1);
		byte[] r = c2.admin("shutdown");
		// The first four bytes of the admin reply are dropped and the rest is parsed as a
		// CommandResult.
		assertTrue(CommandResult.parseFrom(Arrays.copyOfRange(r, 4, r.length)).getSuccess());
		// the lease is revoked before the reply, not left to expire
		assertEquals("", etcd.ctl("get", KEYS + "INSTANCE/STATUS/" + i2));
		// Every endpoint key under c2's instance id is gone, not only its status key, as soon as
		// the command returns.
		assertEquals("", etcd.ctl("get", "--prefix", "/HCCP/MANAGEMENT/SERVICE-ENDPOINTS/" + APP + "/" + SVC + "/" + i2));
		// Exit code 0 shows that the container stopped on its own after the command.
		assertEquals(0, c2.waitFor());
		// With c2 gone, i1 must hold or win the election.
		await(() -> i1.equals(master()));
		assertTrue(manager.loadServiceInstanceStatus(APP, i1).getStatus() == 1);
	}

	@Test
	public void b_g2_oneMasterAndTheOtherTakesOverWhenItsLeaseEnds() throws Exception {
		String first = master();
		String other = first.equals(i1) ? i2 : i1;
		assertTrue(first.equals(i1) || first.equals(i2));
		// The container of whichever instance holds the election now must log the master role for
		// it.
		ContainerProcess c = first.equals(i1) ? c1 : c2;
		await(() -> c.log().contains("Service instance [" + first + "] as Master"));

		// etcdctl's JSON gives the lease as a decimal number, but lease revoke takes the id in
		// hex. For example, 7587 becomes 1da3.
		Matcher lease = Pattern.compile("\"lease\":(\\d+)").matcher(etcd.ctl("get", KEYS + "MASTER/ELECTION/" + SVC, "-w", "json"));
		assertTrue(lease.find());
		// Revoking the lease deletes the election key at once, so the other instance can take over
		// without waiting for expiry.
		etcd.ctl("lease", "revoke", Long.toHexString(Long.parseLong(lease.group(1))));
		await(() -> other.equals(master()));
		await(() -> c.log().contains("Service instance [" + first + "] as Slave"));
		// the old master renews its lease and its instance comes back online
		await(() -> manager.loadServiceInstanceStatus(APP, first).getStatus() == 1);
	}

	@Test
	public void c_g3_listenerAndInstanceCommandsReachTheContainer() throws Exception {
		// Taking i1's listener offline must leave i2's listener online. A message sent to i1
		// meanwhile is answered with LISTENER_OFFLINE.
		manager.offlineServiceListener(APP, SVC, i1, LSN);
		await(() -> !listenerOnline(i1));
		assertEquals(PlatformStatus.LISTENER_OFFLINE.code(), echo(c1, "x").visitor().getPlatformStatusCode());
		assertTrue(listenerOnline(i2));
		manager.onlineServiceListener(APP, SVC, i1, LSN);
		await(() -> listenerOnline(i1));
		assertEquals("y", echo(c1, "y").visitor().getResponse().getValue("text", false));

		// Taking the whole instance offline also makes its listener answer LISTENER_OFFLINE.
		// Bringing it back waits until both the instance and its listener report online.
		manager.offlineServiceInstance(APP, SVC, i1);
		await(() -> manager.loadServiceInstanceStatus(APP, i1).getStatus() == 0);
		assertEquals(PlatformStatus.LISTENER_OFFLINE.code(), echo(c1, "x").visitor().getPlatformStatusCode());
		manager.onlineServiceInstance(APP, SVC, i1);
		await(() -> manager.loadServiceInstanceStatus(APP, i1).getStatus() == 1 && listenerOnline(i1));
		assertEquals("z", echo(c1, "z").visitor().getResponse().getValue("text", false));

		// a command for a listener the instance does not have changes nothing
		manager.offlineServiceListener(APP, SVC, i1, "NONE");
		// The container logs the unknown listener id, and the real listener stays online.
		await(() -> c1.log().contains("the Listener with id NONE is not exist"));
		assertTrue(listenerOnline(i1));
	}

	@Test
	public void a_g4_runtimeManagerListsBothInstancesOnlineAndFindsAnEndpoint() throws Exception {
		assertTrue(manager.getApplicationMetas().stream().anyMatch(a -> APP.equals(a.getId()) && "示例应用".equals(a.getName())));
		List<ServiceMeta> services = manager.listServices(APP);
		assertEquals(1, services.size());
		assertEquals(SVC, services.get(0).getServiceId());
		// Two instances, c1 and c2, are both registered under ECHO.
		assertEquals(2, services.get(0).getInstanceCount());
		assertNotEquals(i1, i2);
		for (ServiceInstanceMetaWithStatus instance : services.get(0).getInstances()) {
			assertTrue(instance.isOnline());
			assertTrue(instance.getServiceListeners().iterator().next().isOnline());
		}
		// Either container's listener port may be returned, so both are accepted.
		String port = manager.findServiceEndpointWithListener(APP, SVC, LSN).getPort();
		assertTrue(port.equals("" + c1.listenerPort) || port.equals("" + c2.listenerPort));

		// Unknown ids yield null or status 0, while a blank service id is rejected with
		// IllegalArgumentException.
		assertNull(manager.loadServiceInstanceMetaWithStatus(APP, "NONE"));
		assertNull(manager.loadServiceListenerMetaWithStatus(APP, i1, "NONE"));
		assertEquals(0, manager.loadServiceInstanceStatus(APP, "NONE").getStatus());
		assertNull(manager.findServiceEndpointWithListener(APP, SVC, "NONE"));
		assertThrows(IllegalArgumentException.class, () -> manager.findServiceEndpointWithListener(APP, " ", LSN));
	}
}
