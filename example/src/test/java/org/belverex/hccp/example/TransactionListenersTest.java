/*
 * Runs one container with a text transaction service whose PML, TCP, HTTP, proxy and JMS listeners
 * are bound to ports and to a non-persistent ActiveMQ broker chosen at startup. Each test then
 * drives a listener as a client. start() queues a JMS message before the container boots and waits
 * until the service logs it, so every test begins against a running service. Helpers speak each
 * wire form: framed() for 4-byte length framing, post() for HTTP, send() for the JMS queue "text",
 * and instance() to read service state over the admin port. Test order is not fixed, so a test
 * that changes listener state restores it in a finally block.
 */
package org.belverex.hccp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.belverex.hccp.platform.common.PlatformStatus;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageClient;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.ServiceContainer;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.ServiceInstance;
import org.belverex.hccp.test.EtcdServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B1, C2-C4 (and C1's error reply): one transaction service with every kind of listener, started
 * from Run; each listener's message reaches TextTransaction and its reply (or JMS acknowledge)
 * comes back.
 */
public class TransactionListenersTest {

	private static EtcdServer etcd;
	private static BrokerService broker;
	private static ContainerProcess c;
	/**
	 * Listener ports, each from EtcdServer.freePort(), written into the instance template.
	 */
	private static int pml, tcp, http, proxy;
	private static Connection jms;

	@BeforeClass
	public static void start() throws Exception {
		etcd = new EtcdServer();
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		String url = "tcp://127.0.0.1:" + EtcdServer.freePort();
		broker.addConnector(url);
		broker.start();
		// The connection is never started; send() only produces messages, which JMS allows on a
		// stopped connection.
		jms = new ActiveMQConnectionFactory(url).createConnection();
		// a message waiting in the queue before the container starts
		send(session -> bytes(session, "waiting"));

		c = new ContainerProcess();
		// instance() reads the first service's first instance, so only the text service's
		// configuration is left in conf.
		new File(c.conf, "hccp-platform-service-instance-echo.xml").delete();
		pml = EtcdServer.freePort();
		tcp = EtcdServer.freePort();
		http = EtcdServer.freePort();
		proxy = EtcdServer.freePort();
		String xml = IOUtils.toString(TransactionListenersTest.class.getResource("/listeners/text-instance.xml.txt"),
				StandardCharsets.UTF_8).replace("PML_PORT", "" + pml).replace("TCP_PORT", "" + tcp)
				.replace("HTTP_PORT", "" + http).replace("PROXY_PORT", "" + proxy).replace("BROKER_URL", url);
		FileUtils.writeStringToFile(new File(c.conf, "hccp-platform-service-instance-text.xml"), xml, StandardCharsets.UTF_8);
		// Sets stdout to UTF-8 so that non-ASCII text such as 文本 reads back from the log equal to
		// what was sent.
		c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints(),
				"-Dsun.stdout.encoding=UTF-8");
		// taken once the service is up; the tests send one message at a time (see aFullQueue...)
		awaitLog("TEXT-TX waiting");
	}

	@AfterClass
	public static void stop() throws Exception {
		c.close();
		jms.close();
		broker.stop();
		etcd.close();
	}

	/**
	 * Lets send() build any JMS message type from the session it creates.
	 */
	interface MessageMaker {
		javax.jms.Message make(Session session) throws Exception;
	}

	/**
	 * Opens a non-transacted, auto-acknowledge session for each message and closes it after one
	 * send to queue "text".
	 */
	private static void send(MessageMaker maker) throws Exception {
		Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer producer = session.createProducer(session.createQueue("text"));
		producer.send(maker.make(session));
		session.close();
	}

	private static BytesMessage bytes(Session session, String text) throws Exception {
		BytesMessage m = session.createBytesMessage();
		m.writeBytes(text.getBytes(StandardCharsets.UTF_8));
		return m;
	}

	/** 4-byte length + UTF-8 text, both ways */
	private static String framed(int port, String text) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(b.length);
			out.write(b);
			out.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] reply = new byte[in.readInt()];
			in.readFully(reply);
			return new String(reply, StandardCharsets.UTF_8);
		}
	}

	/** status and body of a POST */
	private static String post(String text) throws Exception {
		// setDoOutput together with writing the body makes HttpURLConnection send a POST.
		HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:" + http + "/text").openConnection();
		h.setDoOutput(true);
		h.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
		int status = h.getResponseCode();
		// A status of 400 or above must be read from the error stream, since getInputStream throws
		// for it; a 500, for example, returns "500 " followed by the error body.
		return status + " " + IOUtils.toString(status < 400 ? h.getInputStream() : h.getErrorStream(), StandardCharsets.UTF_8);
	}

	private static ServiceInstance instance() throws Exception {
		// The admin answer's first 4 bytes are skipped before the rest is parsed as a
		// ServiceContainer.
		byte[] r = c.admin("list service");
		return ServiceContainer.parseFrom(Arrays.copyOfRange(r, 4, r.length)).getServices(0).getInstances(0);
	}

	private static void awaitLog(String line) throws Exception {
		// Polls 100 times at 100 ms, then asserts with the missing line as the message.
		for (int i = 0; i < 100 && !c.log().contains(line); i++) {
			Thread.sleep(100);
		}
		assertTrue(line, c.log().contains(line));
	}

	@Test
	public void socketListenerTakesFramedBytes() throws Exception {
		// The reply must be the sent text, then '@', then at least one more character.
		assertTrue(framed(tcp, "abc").matches("abc@.+"));
	}

	@Test
	public void socketListenerTakesHttp() throws Exception {
		assertTrue(post("abc").matches("200 abc@.+"));
	}

	@Test
	public void proxyListenerTakesFramedBytes() throws Exception {
		assertTrue(framed(proxy, "xyz").matches("xyz@.+"));
	}

	@Test
	public void framedListenersCloseAConnectionDeclaringAnOversizedFrame() throws Exception {
		// Each framed listener receives only a length header of 2^30 bytes and must close the
		// connection, so read() returns -1. The 10 s timeout makes a hang fail with an exception
		// instead of blocking.
		for (int port : new int[] { pml, proxy }) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				s.setSoTimeout(10000);
				new DataOutputStream(s.getOutputStream()).writeInt(1 << 30);
				assertEquals(-1, s.getInputStream().read());
			}
		}
	}

	@Test
	public void jmsListenerTakesBytesAndTextMessages() throws Exception {
		// JMS gives no reply, so arrival is seen only in the log, for a BytesMessage and then a
		// TextMessage.
		send(session -> bytes(session, "bytes"));
		awaitLog("TEXT-TX bytes");
		send(session -> session.createTextMessage("文本"));
		awaitLog("TEXT-TX 文本");
	}

	@Test
	public void aThrowingTransactionGivesTheErrorReply() throws Exception {
		// The text "boom" makes the transaction throw. Each listener answers in its own error
		// form: PML with the EX status code, HTTP with a 500, and TCP with the error code text.
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		b.getRequest().newValue("text").set("boom");
		PlatformMessage reply = PlatformMessageClient.sendAndReceive(b.build(), "127.0.0.1", pml, 10);
		assertEquals(PlatformStatus.EX.code(), reply.visitor().getPlatformStatusCode());
		assertTrue(post("boom").startsWith("500 An exception occurred in service"));
		assertEquals("HCCP-EX-SVC-20000", framed(tcp, "boom"));
		// No transaction may still be counted as running after these failures.
		assertEquals(0, instance().getRunningTransaction());
	}

	@Test
	public void aFullQueueGivesTheErrorReply() throws Exception {
		// The slow request goes first and gets 300 ms to occupy the service; a second TCP request
		// must then be refused while the slow one still completes normally.
		ExecutorService client = Executors.newSingleThreadExecutor();
		Future<String> slow = client.submit(() -> framed(tcp, "slow"));
		Thread.sleep(300);
		assertEquals("HCCP-EX-SVC-20000", framed(tcp, "abc"));
		assertTrue(slow.get().matches("slow@.+"));
		client.shutdown();
	}

	@Test
	public void offlineListenersAnswerOffline() throws Exception {
		// Takes two listeners offline by instance id and listener code; finally brings them back
		// even if an assertion fails, since other tests use the same ports.
		String id = instance().getId();
		c.admin("offline listener " + id + " TEXT-TCP");
		c.admin("offline listener " + id + " TEXT-HTTP");
		try {
			assertEquals("OFFLINE", framed(tcp, "abc"));
			assertTrue(post("abc").startsWith("503"));
		} finally {
			c.admin("online listener " + id + " TEXT-TCP");
			c.admin("online listener " + id + " TEXT-HTTP");
		}
		assertTrue(framed(tcp, "abc").matches("abc@.+"));
	}
}
