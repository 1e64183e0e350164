/*
 * Starts the loopback peers once per class, writes the CONN and PEER instance XML with their real
 * ports filled in, and launches one container child process. All tests share that container
 * through call. Each test sends a request naming a connector and text, then checks the text the
 * transaction returns or the error it reports. start must finish before any test because the
 * placeholders need the peers' actual ports. stop closes the container first, then the peers and
 * etcd, and finally deletes the FTP home directory.
 */
package org.belverex.hccp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.jms.BytesMessage;
import javax.jms.Connection;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageClient;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.stubs.FtpProxyStub;
import org.belverex.hccp.test.EtcdServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * D1-D5, D8: a transaction of the CONN service calls each connector of its instance XML against a
 * peer on loopback (socket echo, JDK HttpServer, FTP proxy stub + FtpServer, the PEER service's
 * proxy-tcp-listener in the same container, ActiveMQ); refused peers reach its exception handler.
 */
public class ConnectorTest {

	/**
	 * The container reads its configuration from this etcd, and the primary test writes a new
	 * entry to it mid-run.
	 */
	private static EtcdServer etcd;
	private static ContainerProcess c;
	private static ServerSocket tcpEcho;
	private static ServerSocket hangUp;
	/** accepts no connection and so never answers */
	private static ServerSocket silent;
	private static HttpServer http;
	private static FtpServer ftp;
	private static FtpProxyStub ftpProxy;
	private static BrokerService broker;
	private static File ftpHome;
	private static String brokerUrl;

	@BeforeClass
	public static void start() throws Exception {
		etcd = new EtcdServer();
		// Port 0 lets the system choose a free port, bound to loopback with a backlog of 50;
		// getLocalPort later supplies TCP_PORT.
		tcpEcho = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread echo = new Thread(ConnectorTest::echo);
		// The thread is a daemon, so the accept loop cannot keep the test JVM alive.
		echo.setDaemon(true);
		echo.start();
		hangUp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread hangingUp = new Thread(ConnectorTest::hangUp);
		hangingUp.setDaemon(true);
		hangingUp.start();
		silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /echo answers "http:" plus the body and /form answers "from=primary&" plus the body;
		// only the primary test's expected answer contains from=primary.
		http.createContext("/echo", x -> reply(x, "http:"));
		http.createContext("/form", x -> reply(x, "from=primary&"));
		http.start();
		ftpHome = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory ftpFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// A concrete free port is chosen so that listener.getPort can be passed to the proxy stub
		// below.
		listener.setPort(EtcdServer.freePort());
		ftpFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("u");
		user.setPassword("p");
		user.setHomeDirectory(ftpHome.getPath());
		// WritePermission lets the put through the proxy store up.txt in ftpHome.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		ftpFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		// The user is saved into the server's user manager, so logins as u with password p are
		// accepted.
		ftpFactory.getUserManager().save(user);
		ftp = ftpFactory.createServer();
		ftp.start();
		// The stub is given the FTP server's host, port and user, and its own port fills
		// FTP_PROXY_PORT.
		ftpProxy = new FtpProxyStub(0, "127.0.0.1", listener.getPort(), "u", "p");
		brokerUrl = "tcp://127.0.0.1:" + EtcdServer.freePort();
		broker = new BrokerService();
		// Without persistence and JMX the broker keeps messages in memory and opens only the tcp
		// connector.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(brokerUrl);
		broker.start();

		c = new ContainerProcess();
		// Removes the copied echo instance so the container starts with the CONN and PEER
		// instances written below.
		new File(c.conf, "hccp-platform-service-instance-echo.xml").delete();
		// dead is a free port that nothing here binds, so it serves the refused connectors. proxy
		// is one port written into both XML files, linking CONN's proxy connector to PEER's
		// listener.
		String dead = String.valueOf(EtcdServer.freePort()), proxy = String.valueOf(EtcdServer.freePort());
		// Order matters: PROXY_PORT is replaced after FTP_PROXY_PORT, because replacing it first
		// would also rewrite the tail of FTP_PROXY_PORT and leave "FTP_" plus a number in the XML.
		write("conn", instance("connector-instance.xml.txt").replace("PML_PORT", String.valueOf(c.listenerPort))
				.replace("TCP_PORT", String.valueOf(tcpEcho.getLocalPort())).replace("HTTP_PORT", String.valueOf(http.getAddress().getPort()))
				.replace("HANG_UP_PORT", String.valueOf(hangUp.getLocalPort())).replace("SILENT_PORT", String.valueOf(silent.getLocalPort()))
				.replace("FTP_PROXY_PORT", String.valueOf(ftpProxy.getPort())).replace("PROXY_PORT", proxy)
				.replace("DEAD_PORT", dead).replace("BROKER_URL", brokerUrl));
		write("peer", instance("peer-instance.xml.txt").replace("PROXY_PORT", proxy));
		// The admin port option lets ContainerProcess.start detect readiness, and etcd.endpoints
		// points the container at this test's etcd.
		c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints());
	}

	private static String instance(String resource) throws Exception {
		// A missing resource yields a null stream, so in.readAllBytes would throw
		// NullPointerException.
		try (InputStream in = ConnectorTest.class.getResourceAsStream("/connector/" + resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void write(String name, String xml) throws Exception {
		// The XML must be written before c.start, because the child process gets this conf
		// directory first on its class path.
		FileUtils.writeStringToFile(new File(c.conf, "hccp-platform-service-instance-" + name + ".xml"), xml, StandardCharsets.UTF_8);
	}

	@AfterClass
	public static void stop() throws Exception {
		c.close();
		broker.stop();
		ftpProxy.close();
		ftp.stop();
		http.stop(0);
		// Closing the server sockets makes accept throw, and the isClosed checks then end the echo
		// and hangUp loops.
		tcpEcho.close();
		hangUp.close();
		silent.close();
		etcd.close();
		FileUtils.deleteQuietly(ftpHome);
	}

	/** 4-byte framed echo with "tcp:" in front */
	private static void echo() {
		// Each connection handles one frame: a big-endian 4-byte length, then that many UTF-8
		// bytes. For example, "你好" is 6 bytes, so the reply is length 10 followed by "tcp:你好".
		while (!tcpEcho.isClosed()) {
			try (Socket s = tcpEcho.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] text = new byte[in.readInt()];
				in.readFully(text);
				byte[] answer = ("tcp:" + new String(text, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(answer.length);
				out.write(answer);
				out.flush();
				// Blocks until the client closes or sends another byte, so the socket stays open
				// while the connector reads the reply.
				in.read();
			} catch (Exception closed) {
			}
		}
	}

	/** Takes a connection and hangs up on it without answering */
	private static void hangUp() {
		while (!hangUp.isClosed()) {
			try (Socket s = hangUp.accept()) {
				// Half-closing output sends end-of-stream at once, and draining the input keeps
				// the socket open until the client gives up, so the peer never sends a response.
				s.shutdownOutput();
				s.getInputStream().readAllBytes();
			} catch (Exception closed) {
			}
		}
	}

	private static void reply(com.sun.net.httpserver.HttpExchange x, String prefix) throws java.io.IOException {
		byte[] answer = (prefix + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
		// The declared length is the exact byte count of answer, and x.close ends the exchange.
		x.sendResponseHeaders(200, answer.length);
		x.getResponseBody().write(answer);
		x.close();
	}

	/** Runs the CONN transaction; returns the response's text, or "error=" and the failure */
	private static String call(String connector, String text) throws Exception {
		// connector selects which of the instance's connectors to call, and text is the payload,
		// as the tests below pass them.
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		b.getRequest().newValue("connector").set(connector);
		b.getRequest().newValue("text").set(text);
		PlatformMessage.Visitor r = PlatformMessageClient.sendAndReceive(b.build(), "127.0.0.1", c.listenerPort, 20).visitor();
		String error = r.getResponse().getValue("error", false);
		// A non-empty error value takes precedence over text, so a failing call yields "error="
		// followed by the reported exception and message.
		return !error.isEmpty() ? "error=" + error : r.getResponse().getValue("text", false);
	}

	@Test
	public void tcpConnectorAnswers() throws Exception {
		// The echo returns the text whole only if the connector's length prefix counts UTF-8 bytes
		// (6) rather than characters (2).
		assertEquals("tcp:你好", call("tcp", "你好"));
	}

	@Test
	public void httpConnectorAnswers() throws Exception {
		// The leading "200:" matches the status that reply sends, followed by the body "http:hi".
		assertEquals("200:http:hi", call("http", "hi"));
	}

	@Test
	public void httpPeerHangingUpReachesTheExceptionHandler() throws Exception {
		String answer = call("http.hang-up", "hi");
		// Both exception names are accepted, since the hang-up can surface while sending or while
		// receiving.
		assertTrue(answer, answer.matches("error=Connector(Send|Receive)Exception: connection closed"));
	}

	@Test
	public void primaryConnectorRefusesUntilConfiguredThenAnswers() throws Exception {
		// Until etcd holds the PRIMARY HttpConnector entry, the connector fails to connect and
		// reports a configuration error.
		assertTrue(call("primary", "a b").startsWith("error=ConnectorConnectException: 连接器的参数配置无效"));
		// The JSON points the connector at the JDK HttpServer; the container applies it
		// asynchronously, which is why the loop below retries.
		etcd.configure("EXAMPLE", "org.belverex.hccp.configuration.platform.service.HttpConnector", "PRIMARY", "/connector/primary",
				"{\"remoteAddress\":\"127.0.0.1\",\"remotePort\":" + http.getAddress().getPort() + "}");
		String answer = null;
		// Retries up to 50 times, 100 ms apart (about 5 s), and stops at the first answer without
		// "error=".
		for (int i = 0; i < 50 && (answer == null || answer.startsWith("error=")); i++, Thread.sleep(100)) {
			answer = call("primary", "a b");
		}
		// The from=primary part can only come from the /form handler, which shows which context
		// the configured connector reached.
		assertEquals("200:{from=primary, text=a b}", answer);
	}

	@Test
	public void ftpConnectorGetsAllAndPutsThroughTheProxy() throws Exception {
		File local = Files.createTempDirectory("local").toFile();
		try {
			FileUtils.writeStringToFile(new File(ftpHome, "in/a.txt"), "A", StandardCharsets.UTF_8);
			FileUtils.writeStringToFile(new File(ftpHome, "in/b.txt"), "B", StandardCharsets.UTF_8);
			FileUtils.writeStringToFile(new File(local, "up.txt"), "UP", StandardCharsets.UTF_8);
			// Texts follow op|source|target. The second identical get is expected to return rc=2,
			// and a missing remote file rc=1.
			assertEquals("rc=0", call("ftp", "get|/in/a.txt|" + local + "/a.txt"));
			assertEquals("rc=2", call("ftp", "get|/in/a.txt|" + local + "/a.txt"));
			// getall copies the /in directory into local/all; b.txt is checked there below.
			assertEquals("rc=0", call("ftp", "getall|/in|" + local + "/all"));
			assertEquals("rc=0", call("ftp", "put|" + local + "/up.txt|/up.txt"));
			assertEquals("rc=1", call("ftp", "get|/in/none.txt|" + local + "/none.txt"));
			assertEquals("A", FileUtils.readFileToString(new File(local, "a.txt"), StandardCharsets.UTF_8));
			assertEquals("B", FileUtils.readFileToString(new File(local, "all/b.txt"), StandardCharsets.UTF_8));
			assertEquals("UP", FileUtils.readFileToString(new File(ftpHome, "up.txt"), StandardCharsets.UTF_8));
		} finally {
			FileUtils.deleteQuietly(local);
		}
	}

	@Test
	public void proxyConnectorAnswersAndReportsThePeersFailure() throws Exception {
		assertEquals("proxied:hi", call("proxy", "hi"));
		// call runs twice here, once for the assertion message and once for the check itself.
		assertTrue(call("proxy", "boom"), call("proxy", "boom").startsWith("error=ServiceException: peer failed"));
		// proxy.silent targets the socket that never accepts, so only a read timeout can end the
		// call.
		assertTrue(call("proxy.silent", "hi").startsWith("error=ReadTimeoutException"));
	}

	@Test
	public void jmsSenderPutsABytesMessageOnTheQueue() throws Exception {
		// "sent" only shows that the transaction returned, so the queue named connector is read
		// afterwards to confirm the body arrived intact.
		assertEquals("sent", call("jms", "to the queue"));
		Connection connection = new ActiveMQConnectionFactory(brokerUrl).createConnection();
		try {
			connection.start();
			javax.jms.Session session = connection.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
			// receive waits at most 10000 ms for a message.
			BytesMessage m = (BytesMessage) session.createConsumer(session.createQueue("connector")).receive(10000);
			byte[] body = new byte[(int) m.getBodyLength()];
			m.readBytes(body);
			assertEquals("to the queue", new String(body, StandardCharsets.UTF_8));
		} finally {
			connection.close();
		}
	}

	@Test
	public void refusedPeersReachTheExceptionHandler() throws Exception {
		for (String connector : new String[] { "tcp.refused", "http.refused", "ftp.refused", "proxy.refused", "jms.refused" }) {
			// Every connector gets the same FTP-style text so the ftp one has a well-formed
			// command; all of them are expected to fail at connect.
			String answer = call(connector, "get|/a.txt|/tmp/a.txt");
			// jms.refused must report JmsException; the other four must report
			// ConnectorConnectException.
			assertTrue(answer, answer.startsWith("error=") && answer.contains(connector.equals("jms.refused") ? "JmsException" : "ConnectorConnectException"));
		}
	}
}
