/*
 * Each test starts its own container through ContainerProcess against one etcd shared by the
 * class, and closes it with try-with-resources. Admin replies are split into a 4-byte header and a
 * protobuf body. The header must match LISTING for list service, when the body parses as
 * ServiceContainer, and RESULT for other commands, when it parses as CommandResult. The first test
 * walks the lifecycle: listing, status in etcd, echo, listener offline and online, rejected
 * commands and shutdown. The other tests alter the conf copy before start, then check the listing,
 * or check that the process exits with 1 and logs the cause.
 */
package org.belverex.hccp.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.belverex.hccp.platform.common.PlatformStatus;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageClient;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.CommandResult;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.ServiceContainer;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.ServiceInstance;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.ServiceListener;
import org.belverex.hccp.test.EtcdServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A1-A4, C1, F1, F5: the example container started from Run against etcd, driven by its admin port.
 */
public class ContainerStartTest {

	/**
	 * Header expected before a listing body; list compares the reply's first four bytes with it.
	 */
	private static final byte[] LISTING = { (byte) 0x81, (byte) 0x81, (byte) 0x81, (byte) 0x81 };
	/**
	 * Header expected before a command result body; command checks it the same way.
	 */
	private static final byte[] RESULT = { (byte) 0x82, (byte) 0x82, (byte) 0x82, (byte) 0x82 };

	private static EtcdServer etcd;

	@BeforeClass
	public static void startEtcd() throws Exception {
		etcd = new EtcdServer();
	}

	@AfterClass
	public static void stopEtcd() throws Exception {
		etcd.close();
	}

	private static ServiceContainer list(ContainerProcess c) throws Exception {
		// admin has already removed the length prefix, so r is header plus body. copyOf pads a
		// reply shorter than 4 bytes with zeros, which then fails the header check.
		byte[] r = c.admin("list service");
		assertArrayEquals(LISTING, Arrays.copyOf(r, 4));
		// A reply that is only the header leaves an empty range, which protobuf parses as a
		// default message.
		return ServiceContainer.parseFrom(Arrays.copyOfRange(r, 4, r.length));
	}

	private static CommandResult command(ContainerProcess c, String command) throws Exception {
		byte[] r = c.admin(command);
		assertArrayEquals(RESULT, Arrays.copyOf(r, 4));
		return CommandResult.parseFrom(Arrays.copyOfRange(r, 4, r.length));
	}

	private static PlatformMessage echo(ContainerProcess c, String text) throws Exception {
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		b.getRequest().newValue("text").set(text);
		// Sends only text; the echo instance listens on c.listenerPort, which ContainerProcess
		// wrote into its XML.
		return PlatformMessageClient.sendAndReceive(b.build(), "127.0.0.1", c.listenerPort, 10);
	}

	@Test
	public void startsGoesOnlineAnswersAdminCommandsAndShutsDown() throws Exception {
		try (ContainerProcess c = new ContainerProcess()) {
			// start returns once the admin port accepts, or after 300 tries, so the listing below
			// can be requested right away.
			c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints());
			// Takes the first service, instance and listener of the unmodified conf, whose service
			// id is ECHO.
			ServiceInstance instance = list(c).getServices(0).getInstances(0);
			ServiceListener listener = instance.getListeners(0);
			assertEquals("ECHO", list(c).getServices(0).getId());
			assertTrue(listener.getOnline());
			String status = "";
			// the agent writes the status on its own thread
			for (int i = 0; i < 50 && !status.endsWith("\n1\n"); i++, Thread.sleep(100)) {
				// Polls up to 50 times, 100 ms apart, until the output's last line is the value 1.
				status = etcd.ctl("get", "/HCCP/MANAGEMENT/APPLICATION/EXAMPLE/SERVICE/INSTANCE/STATUS/" + instance.getId());
			}
			assertTrue(status.endsWith("\n1\n"));
			// The echo returns the request text unchanged, including non-ASCII characters.
			assertEquals("你好", echo(c, "你好").visitor().getResponse().getValue("text", false));

			// Listener commands name the instance id and listener id, separated by a space.
			String target = instance.getId() + " " + listener.getId();
			assertTrue(command(c, "offline listener " + target).getSuccess());
			assertFalse(list(c).getServices(0).getInstances(0).getListeners(0).getOnline());
			// With the listener offline a request still gets a reply, carrying the
			// LISTENER_OFFLINE status code instead of an echo.
			assertEquals(PlatformStatus.LISTENER_OFFLINE.code(), echo(c, "x").visitor().getPlatformStatusCode());
			assertTrue(command(c, "online listener " + target).getSuccess());
			assertEquals("y", echo(c, "y").visitor().getResponse().getValue("text", false));

			// An unknown listener id, an empty command and an unknown verb each produce a result
			// with success false, not a broken connection.
			assertFalse(command(c, "offline listener " + instance.getId() + " NONE").getSuccess());
			assertFalse(command(c, "").getSuccess());
			assertFalse(command(c, "restart").getSuccess());

			assertTrue(command(c, "shutdown").getSuccess());
			// After shutdown the child ends on its own with exit code 0; waitFor allows up to 90
			// s.
			assertEquals(0, c.waitFor());
		}
	}

	@Test
	public void listsAnInstanceWithoutPlatformMessageListener() throws Exception {
		try (ContainerProcess c = new ContainerProcess()) {
			try (InputStream in = getClass().getResourceAsStream("/job/job-instance.xml.txt")) {
				// The job instance template gets local for LOCATION and 1 for TCP_PORT and is
				// written as a second instance file next to the echo one.
				FileUtils.writeStringToFile(new File(c.conf, "hccp-platform-service-instance-jobs.xml"), new String(in.readAllBytes(), StandardCharsets.UTF_8)
						.replace("LOCATION", "local").replace("TCP_PORT", "1"), StandardCharsets.UTF_8);
			}
			c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints());
			ServiceContainer listing = list(c);
			assertEquals("ECHO", listing.getServices(0).getId());
			// The listing has ECHO at index 0 and JOBS at index 1.
			assertEquals("JOBS", listing.getServices(1).getId());
			ServiceInstance jobs = listing.getServices(1).getInstances(0);
			assertEquals("定时任务", jobs.getName());
			// An instance without a platform message listener is flagged as disabled and reports
			// an empty port string.
			assertTrue(jobs.getPlatformMessageListenerDisabled());
			assertEquals("", jobs.getPlatformMessageListenerPort());
		}
	}

	@Test
	public void refusesABadAdminPort() throws Exception {
		try (ContainerProcess c = new ContainerProcess()) {
			// Admin port 1024 is rejected: start returns once the process has died, and the log
			// shows the expected option form.
			c.start("-Dhccp.platform.container.admin.port=1024", "-Detcd.endpoints=" + etcd.getEndpoints());
			assertEquals(1, c.waitFor());
			assertTrue(c.log().contains("hccp.platform.container.admin.port=<端口号>"));
		}
	}

	@Test
	public void refusesAContainerWithoutApplication() throws Exception {
		try (ContainerProcess c = new ContainerProcess()) {
			// Without the container XML, startup ends with exit code 1 and an Application
			// configuration error in the log.
			new File(c.conf, "hccp-platform-service-container.xml").delete();
			c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints());
			assertEquals(1, c.waitFor());
			assertTrue(c.log().contains("Application配置错误"));
		}
	}

	@Test
	public void refusesAContainerWithoutService() throws Exception {
		try (ContainerProcess c = new ContainerProcess()) {
			// Deleting the echo instance leaves no instance file for the container to find, so it
			// exits with code 1.
			new File(c.conf, "hccp-platform-service-instance-echo.xml").delete();
			c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints());
			assertEquals(1, c.waitFor());
			assertTrue(c.log().contains("没有找到有效的hccp-platform-service-instance-*.xml文件"));
		}
	}
}
