/*
 * Starts an embedded etcd, a loopback echo server that speaks length-framed TCP, and two container
 * processes whose jobs service points at that echo port. It then checks job scheduling by counting
 * phrases in each container's log. Cron configurations go into etcd through cron(): TICK and
 * MASTER are written before the containers start, and SLOW after, so SLOW has to be picked up
 * while the containers run. Each test polls with await() until a log count reaches a threshold,
 * because jobs fire asynchronously. The tests share both containers and rely on name order: b
 * rewrites and deletes the TICK cron, and d must come last because it shuts one container down.
 */
package org.belverex.hccp.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.test.EtcdServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * B3: two containers with the JOBS scheduled-job-service (jobs of example.job) against one etcd,
 * crons from CronSchedule configurations; run in name order (d shuts the master down).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScheduledJobTest {

	/**
	 * Configuration type under which every cron expression is stored; it is also part of the etcd
	 * key that b deletes.
	 */
	private static final String CRON = "org.belverex.hccp.configuration.platform.service.CronSchedule";
	/**
	 * Fires once a second, so log counts grow fast enough for the 10-second polling in await().
	 */
	private static final String EVERY_SECOND = "{\"value\": \"* * * * * ?\"}";

	private static EtcdServer etcd;
	private static ServerSocket tcpEcho;
	private static ContainerProcess c1, c2;

	@BeforeClass
	public static void start() throws Exception {
		// The order of these steps matters: etcd and the echo port must exist before container()
		// writes the port into the job configuration and passes the etcd endpoints.
		etcd = new EtcdServer();
		// Port 0 lets the OS choose a free port; the backlog is 50 and the socket is bound to
		// loopback only.
		tcpEcho = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// A daemon thread, so a blocked accept() cannot keep the JVM alive; stop() closes the
		// server socket to end the loop.
		Thread echo = new Thread(ScheduledJobTest::echo);
		echo.setDaemon(true);
		echo.start();
		// TICK and MASTER exist before the containers boot, so they are read at startup.
		cron("TICK", EVERY_SECOND);
		cron("MASTER", EVERY_SECOND);
		c1 = container("local");
		c2 = container("local2");
		// configured while running
		cron("SLOW", EVERY_SECOND);
	}

	/**
	 * Prepares one container's conf directory and then starts it. It deletes the echo instance
	 * configuration, fills the job instance template and raises the platform logger to debug. It
	 * then starts the container with an admin port and the etcd endpoints.
	 */
	private static ContainerProcess container(String location) throws Exception {
		ContainerProcess c = new ContainerProcess();
		new File(c.conf, "hccp-platform-service-instance-echo.xml").delete();
		try (InputStream in = ScheduledJobTest.class.getResourceAsStream("/job/job-instance.xml.txt")) {
			// Replaces the LOCATION and TCP_PORT placeholders; for example, c2 gets "local2" and
			// the echo server's port.
			FileUtils.writeStringToFile(new File(c.conf, "hccp-platform-service-instance-jobs.xml"), new String(in.readAllBytes(), UTF_8)
					.replace("LOCATION", location).replace("TCP_PORT", String.valueOf(tcpEcho.getLocalPort())), UTF_8);
		}
		// the connectors log the trace number at debug
		File log4j2 = new File(c.conf, "log4j2.xml");
		// This is an exact string replace; if the logger entry in log4j2.xml is written
		// differently, nothing changes and test a cannot find the NioTcpConnector trace line.
		FileUtils.writeStringToFile(log4j2, FileUtils.readFileToString(log4j2, UTF_8)
				.replace("\"org.belverex.hccp.platform.normal\" level=\"info\"", "\"org.belverex.hccp.platform.normal\" level=\"debug\""), UTF_8);
		return c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints());
	}

	@AfterClass
	public static void stop() throws Exception {
		c1.close();
		c2.close();
		tcpEcho.close();
		etcd.close();
	}

	/**
	 * Stores the JSON under app EXAMPLE and type CRON; the path is derived from the code, so TICK
	 * becomes /job/tick.
	 */
	private static void cron(String code, String json) throws Exception {
		etcd.configure("EXAMPLE", CRON, code, "/job/" + code.toLowerCase(), json);
	}

	/** 4-byte framed echo with "tcp:" in front */
	private static void echo() {
		// Serves one connection at a time; the loop ends when stop() closes the server socket and
		// accept() throws.
		while (!tcpEcho.isClosed()) {
			try (Socket s = tcpEcho.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				// Reads a 4-byte big-endian length, then exactly that many bytes; for example,
				// length 5 with "12345" is answered with length 9 and "tcp:12345".
				byte[] text = new byte[in.readInt()];
				in.readFully(text);
				byte[] answer = ("tcp:" + new String(text, UTF_8)).getBytes(UTF_8);
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(answer.length);
				out.write(answer);
				out.flush();
				// Waits for the client to send more or close before the socket is closed; every
				// exception, including the closed server socket, is swallowed so the loop
				// re-checks isClosed().
				in.read();
			} catch (Exception closed) {
			}
		}
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 s in all, then checks once more so that a
	 * condition still false fails the test.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	/**
	 * Counts non-overlapping occurrences of text in the container's log as it reads now.
	 */
	private static int count(ContainerProcess c, String text) throws Exception {
		return StringUtils.countMatches(c.log(), text);
	}

	@Test
	public void a_jobFiresWithItsTraceNumberIntoItsConnectorAndFinishes() throws Exception {
		// Two answers mean at least two TICK runs, so both find() calls below have lines to match.
		await(() -> count(c1, "TICK answer") >= 2);
		// Group 1 is the trace number in the log prefix and group 2 is the PTN; they must be
		// equal, and the second run must get a different number.
		Matcher m = Pattern.compile("\\[(\\S+)\\] Initializing Job \\[定时任务:Tick/TICK\\] with PTN\\[(\\S+)\\]").matcher(c1.log());
		assertTrue(m.find());
		String traceNo = m.group(2);
		assertEquals(traceNo, m.group(1));
		assertTrue(m.find());
		assertNotEquals(traceNo, m.group(2));
		String log = c1.log();
		// The connector read, the echoed answer and the finishing line all carry the first run's
		// trace number, which ties the job to its connector call.
		assertTrue(log.contains("TRACE_SESSION NioTcpConnector.readMessage:" + traceNo));
		assertTrue(log.contains("[" + traceNo + "] TICK answer tcp:" + traceNo));
		assertTrue(log.contains("[" + traceNo + "] Finishing Job [定时任务:Tick/TICK] with PTN[" + traceNo + "], result[SUCCESS]"));
		// the unconfigured job stays unscheduled and keeps no other job from its schedule
		assertTrue(log.contains("Job NONE not scheduled"));
		assertFalse(log.contains("NONE ran"));
	}

	@Test
	public void b_changedCronReschedulesLiveAndDeletedCronStops() throws Exception {
		// Moves TICK to a far-off fire time. The 1.5 s wait lets the reschedule and any run in
		// flight settle before the count is taken, and 2 s later the count must not have moved.
		cron("TICK", "{\"value\": \"0 0 0 1 1 ? 2099\"}");
		Thread.sleep(1500);
		int ticks = count(c1, "TICK answer");
		Thread.sleep(2000);
		assertEquals(ticks, count(c1, "TICK answer"));
		// Restoring every-second firing must resume ticks without a restart.
		cron("TICK", EVERY_SECOND);
		await(() -> count(c1, "TICK answer") >= ticks + 2);
		// Deletes the CronSchedule key for TICK straight from etcd's configuration data tree.
		etcd.ctl("del", "/HCCP/CONFIGURATION/DATA/EXAMPLE/" + CRON + "/TICK");
		Thread.sleep(1500);
		int left = count(c1, "TICK answer");
		Thread.sleep(2000);
		assertEquals(left, count(c1, "TICK answer"));
	}

	@Test
	public void c_exclusiveJobNeverOverlapsItself() throws Exception {
		// Two ends mean SLOW has completed at least twice.
		await(() -> count(c1, "SLOW end") >= 2);
		String log = c1.log();
		assertTrue(log.contains("Job is still running. SLOW"));
		// Begin and end must strictly alternate, begin at even positions and end at odd, so no two
		// SLOW runs overlapped.
		Matcher m = Pattern.compile("SLOW (begin|end)").matcher(log);
		for (int i = 0; m.find(); i++) {
			assertEquals(i % 2 == 0 ? "begin" : "end", m.group(1));
		}
	}

	@Test
	public void d_masterOnlyJobRunsOnTheMasterAndTheOtherTakesOver() throws Exception {
		// Waits until MASTER has run at least twice across both containers together.
		await(() -> count(c1, "MASTER ran") + count(c2, "MASTER ran") >= 2);
		// Whichever log contains "MASTER ran" is taken as the master; the other must have no runs
		// and must log the master-only refusal.
		ContainerProcess master = c1.log().contains("MASTER ran") ? c1 : c2, other = master == c1 ? c2 : c1;
		assertTrue(master.log().contains("as Master"));
		assertEquals(0, count(other, "MASTER ran"));
		assertTrue(other.log().contains("Job can only run at MASTER NODE. MASTER"));
		// Shuts the master down through the admin port and expects exit code 0; the remaining
		// container must then run MASTER itself.
		master.admin("shutdown");
		assertEquals(0, master.waitFor());
		await(() -> count(other, "MASTER ran") >= 1);
	}
}
