/*
 * Sets up one container running process flows copied from src/test/resources/process, plus the
 * peers those flows call. These are a line server that answers with pong: prefixed, an HTTP
 * handler that answers with http: prefixed, a socket that never accepts, and etcd with elemental
 * and registration stubs. A relay instance runs on its own port. Instance XML files are rendered
 * from templates by placeholder replacement before start, the echo instance is removed, and a once
 * flow is derived from hold. Tests share the container in name order, so c_failures, which closes
 * the line peer, runs after every test expecting pong:.
 */
package org.belverex.hccp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.belverex.hccp.platform.core.ElementalServiceClient;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageClient;
import org.belverex.hccp.platform.common.msg.PlatformMessageException;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.ServiceInstance;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.ServiceContainer;
import org.belverex.hccp.stubs.ElementalServiceStub;
import org.belverex.hccp.stubs.ServiceRegistrationStub;
import org.belverex.hccp.test.EtcdServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

/**
 * B2, D6, D7, F3, H1, H2, I2: one container under profile etcd with the core-service stubs, two
 * process services (ORDER, the entry, and GREETER) running the flows of src/test/resources/process,
 * a line peer and an HTTP peer for the connect steps and a transaction service RELAY calling ORDER
 * through a platform-message connector.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProcessServiceTest {

	private static EtcdServer etcd;
	private static ElementalServiceStub elemental;
	private static ServiceRegistrationStub registration;
	private static ServerSocket peer;
	/** accepts no connection and so never answers */
	private static ServerSocket silent;
	private static HttpServer web;
	private static ContainerProcess c;
	private static File flows;
	private static int relayPort;

	@BeforeClass
	public static void start() throws Exception {
		etcd = new EtcdServer();
		elemental = new ElementalServiceStub(etcd.getEndpoints(), 0);
		registration = new ServiceRegistrationStub(etcd.getEndpoints(), 0);
		// Loopback-only, with a port chosen by the system; instance() writes that port into the
		// XML.
		peer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// The daemon thread answers lines until peer is closed and does not keep the JVM alive.
		Thread t = new Thread(ProcessServiceTest::answerLines);
		t.setDaemon(true);
		t.start();
		silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Replies 200 with the request body prefixed by http:, so a flow sending ping gets
		// http:ping.
		web.createContext("/line", x -> {
			byte[] answer = ("http:" + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		web.start();
		c = new ContainerProcess();
		flows = new File(c.conf, "flows");
		FileUtils.copyDirectory(new File("src/test/resources/process"), flows);
		// once.proc is hold.proc renamed to once, with its await count cut from 5 to 1.
		FileUtils.writeStringToFile(new File(flows, "once.proc"), FileUtils.readFileToString(new File(flows, "hold.proc"), StandardCharsets.UTF_8)
				.replace("\"hold\"", "\"once\"").replace("\"count\": 5", "\"count\": 1"), StandardCharsets.UTF_8);
		// With the echo instance gone, ORDER is the instance on the container's listener port.
		new File(c.conf, "hccp-platform-service-instance-echo.xml").delete();
		// ORDER takes c.listenerPort and is not proxied; GREETER is proxied on a free port. The
		// strings go verbatim into @PROXIED@.
		instance("ORDER", "false", c.listenerPort);
		instance("GREETER", "true", EtcdServer.freePort());
		relayPort = EtcdServer.freePort();
		FileUtils.writeStringToFile(new File(c.conf, "hccp-platform-service-instance-relay.xml"), FileUtils.readFileToString(
				new File(flows, "relay-instance.xml.txt"), StandardCharsets.UTF_8).replace("@PORT@", String.valueOf(relayPort)), StandardCharsets.UTF_8);
		c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints(),
				"-Dspring.profiles.active=etcd");
	}

	private static void instance(String id, String proxied, int port) throws Exception {
		String xml = FileUtils.readFileToString(new File(flows, "process-instance.xml.txt"), StandardCharsets.UTF_8)
				.replace("@FLOWS@", flows.getPath()).replace("@ID@", id).replace("@PROXIED@", proxied)
				.replace("@PORT@", String.valueOf(port)).replace("@PEER@", String.valueOf(peer.getLocalPort()))
				.replace("@WEB@", String.valueOf(web.getAddress().getPort()));
		FileUtils.writeStringToFile(new File(c.conf, "hccp-platform-service-instance-" + id + ".xml"), xml, StandardCharsets.UTF_8);
	}

	/**
	 * Answers one line per connection, prefixed with pong:, then closes. Once peer is closed,
	 * accept throws, the catch swallows it and the loop condition ends the thread.
	 */
	private static void answerLines() {
		while (!peer.isClosed()) {
			try (Socket s = peer.accept()) {
				String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
				new PrintWriter(s.getOutputStream(), true).println("pong:" + line);
			} catch (Exception closed) {
			}
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// The container is closed before the peers its flows may still be calling.
		c.close();
		peer.close();
		silent.close();
		web.stop(0);
		registration.close();
		elemental.close();
		etcd.close();
	}

	private static PlatformMessage send(String code, String... values) throws Exception {
		return send(c.listenerPort, code, values);
	}

	/**
	 * values must hold an even count of strings, as name, value, name, value. The destination code
	 * selects the flow, and the call waits with a limit of 20.
	 */
	private static PlatformMessage send(int port, String code, String... values) throws Exception {
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		b.setDestinationServiceCode(code);
		for (int i = 0; i < values.length; i += 2) {
			b.getRequest().newValue(values[i]).set(values[i + 1]);
		}
		return PlatformMessageClient.sendAndReceive(b.build(), "127.0.0.1", port, 20);
	}

	/**
	 * Asks the admin port for the service list, drops the reply's first four bytes and parses a
	 * ServiceContainer. Returns the first instance of the named service; get() throws if the
	 * service is not listed.
	 */
	private static ServiceInstance listed(String serviceId) throws Exception {
		byte[] listing = c.admin("list service");
		ServiceContainer sc = ServiceContainer.parseFrom(Arrays.copyOfRange(listing, 4, listing.length));
		return sc.getServicesList().stream().filter(s -> s.getId().equals(serviceId)).findFirst().get().getInstances(0);
	}

	private static String response(PlatformMessage m, String name) {
		return m.visitor().getResponse().getValue(name, false);
	}

	@Test
	public void a_methodServiceAndConnectSteps() throws Exception {
		PlatformMessage r = send("combine", "name", "张三");
		assertEquals("SVC-00000", r.visitor().getPlatformStatusCode());
		// trail records each step the combine flow ran. The line peer turned ping into pong:ping
		// and the HTTP peer into http:ping.
		assertEquals("prepare,collect,pong:ping,http:ping", response(r, "trail"));
		assertEquals("你好,张三", response(r, "greeting"));
		// trace numbers come from the elemental service stub: yyyyMMdd * 10^11 + counter
		assertTrue(r.visitor().getPlatformTraceNo().matches("20\\d{17}"));
	}

	@Test
	public void aa_platformMessageConnectorFindsTheEndpoint() throws Exception {
		// relay forwards to the service named in the request and returns its trail. An unknown
		// service comes back as an error text, not as a failed call.
		assertEquals("prepare,collect,pong:ping,http:ping", response(send(relayPort, "relay", "service", "ORDER", "name", "x"), "trail"));
		assertEquals("Service Endpoint not found for EXAMPLE:NOBODY:combine",
				response(send(relayPort, "relay", "service", "NOBODY"), "error"));
		// the connector's read timeout ends the call to a silent endpoint
		etcd.ctl("put", "/HCCP/MANAGEMENT/SERVICE-ENDPOINTS/EXAMPLE/SILENT/x", "127.0.0.1:" + silent.getLocalPort());
		// A bare host:port under the SILENT endpoint prefix is enough for the connector to find
		// it.
		assertEquals("", response(send(relayPort, "relay", "service", "SILENT"), "trail"));
	}

	@Test
	public void b_awaitAsyncResumeAndAbort() throws Exception {
		// hold polls twice before it resumes; with stop set, the trail is the same.
		assertEquals("poll,poll,later,resumed", response(send("hold"), "trail"));
		// the abort node ends the flow: the step after it never runs
		assertEquals("poll,poll,later,resumed", response(send("hold", "stop", "yes"), "trail"));
		// the resumed flows ended through the service's own bookkeeping
		assertEquals(0, listed("ORDER").getRunningTransaction());
		// an await of count 1 checks once ("ready" is false at its first poll)
		assertEquals("poll,later,resumed", response(send("once"), "trail"));
	}

	@Test
	public void c_failures() throws Exception {
		// No listener is on a fresh free port, so the client throws PlatformMessageException
		// instead of returning.
		assertThrows(PlatformMessageException.class, () -> PlatformMessageClient.sendAndReceive(
				PlatformMessageUtils.newBuilder().build(), "127.0.0.1", EtcdServer.freePort(), 1));
		PlatformMessage r = send("nothing");
		assertEquals("SVC-99999", r.visitor().getPlatformStatusCode());
		// An unknown destination code yields SVC-99999 with a message naming the application,
		// service and code.
		assertEquals("No Process Definition found for EXAMPLE/ORDER/nothing", r.visitor().getPlatformStatusMessage());

		// GREETER offline: no ticket, the flow takes its FAIL branch
		ServiceInstance greeter = listed("GREETER");
		// The admin listener commands take the instance id and the listener id, separated by a
		// space.
		String target = greeter.getId() + " " + greeter.getListeners(0).getId();
		c.admin("offline listener " + target);
		assertEquals("prepare,unavailable", response(send("combine", "name", "x"), "trail"));
		// GREETER is brought back online so that later combine calls get greetings again.
		c.admin("online listener " + target);

		peer.close();
		// With the line peer closed, the connect step takes its refused branch, while the HTTP
		// step still succeeds.
		assertEquals("prepare,collect,refused,http:ping", response(send("combine", "name", "x"), "trail"));
	}

	@Test
	public void d_changedFlowIsReloaded() throws Exception {
		File greet = new File(flows, "greet.proc");
		// Changes the quoted greet before a closing brace to prepare in the flow file on disk.
		FileUtils.writeStringToFile(greet, FileUtils.readFileToString(greet, StandardCharsets.UTF_8)
				.replace("\"greet\"}", "\"prepare\"}"), StandardCharsets.UTF_8);
		String greeting = "";
		// Polls every 200 ms, up to 50 times, until the reload shows as an empty greeting. The
		// assignment inside the condition keeps the last reply for the assertion.
		for (int i = 0; i < 50 && !(greeting = response(send("combine", "name", "x"), "greeting")).isEmpty(); i++) {
			Thread.sleep(200);
		}
		assertEquals("", greeting);
	}

	@Test
	public void e_coreNamespace() throws Exception {
		// This hds-fixed server lives only in the context built here, apart from the container.
		int port = EtcdServer.freePort();
		String xml = "<beans xmlns='http://www.springframework.org/schema/beans' xmlns:core='http://www.belverex.org/schema/hccp/core'>"
				+ "<core:elemental-service-client endpoints='" + etcd.getEndpoints() + "'/>"
				+ "<core:hds-fixed listening-address='127.0.0.1' listening-port='" + port + "' token='PING' reply='PONG'/></beans>";
		try (GenericXmlApplicationContext ctx = new GenericXmlApplicationContext()) {
			// Validation is off, so the inline XML needs no schemaLocation for the core namespace.
			ctx.setValidating(false);
			ctx.load(new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)));
			ctx.refresh();
			ElementalServiceClient client = ctx.getBean(ElementalServiceClient.class);
			long first = client.getNextSequence();
			assertTrue(client.getNextSequence() > first);
			assertTrue(Math.abs(client.getElemental().getTimestamp() / 1000 - System.currentTimeMillis()) < 60000);
			// Only the configured token gets PONG; any other token reads as empty.
			assertEquals("PONG", probe(port, "PING"));
			assertEquals("", probe(port, "PANG"));
		}
	}

	/** hds-fixed: the reply to the token, or nothing before the server closes */
	private static String probe(int port, String token) throws Exception {
		// Retries a refused connect 100 ms apart while the server starts, and rethrows the 51st
		// refusal.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				s.getOutputStream().write(token.getBytes(StandardCharsets.UTF_8));
				// readAllBytes returns only once the server closes the connection, so an ignored
				// token yields an empty string.
				return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			} catch (java.net.ConnectException notYet) {
				if (i == 50) throw notYet;
				Thread.sleep(100);
			}
		}
	}
}
