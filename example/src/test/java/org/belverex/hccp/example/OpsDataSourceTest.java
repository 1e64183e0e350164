/*
 * Runs the example container with the rdbms and ops-module-statistics-enabled profiles against
 * MariaDB loaded with the hccp schema. The ops data source is written to etcd before start, so it
 * is configured from the first moment. Each test sends one echo, then polls the database for rows
 * the container writes: the transaction log entry with its trace number, timestamp and result
 * code, and the daily statistics row.
 */
package org.belverex.hccp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageClient;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.platform.common.utils.DateTimeUtils;
import org.belverex.hccp.test.EtcdServer;
import org.belverex.hccp.test.MariaDbServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * F2, A7, A8: the example container under rdbms and ops-module-statistics-enabled, its ops data
 * source configured in etcd on MariaDB loaded with the shipped schema.
 */
public class OpsDataSourceTest {

	private static EtcdServer etcd;
	private static MariaDbServer db;
	private static ContainerProcess c;

	@BeforeClass
	public static void start() throws Exception {
		etcd = new EtcdServer();
		db = new MariaDbServer();
		db.load("hccp", OpsDataSourceTest.class.getResourceAsStream("/sql/hccp-mariadb.sql"));
		// The data key must be in etcd before the container starts. The JDBC class name and
		// connection settings come from DataSourceTest.
		etcd.configure("EXAMPLE", DataSourceTest.JDBC, "platform.serviceContainer.opsDatasource", "/平台/服务容器/OPS数据源", DataSourceTest.jdbc(db));
		c = new ContainerProcess();
		c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints(),
				"-Dspring.profiles.active=rdbms,ops-module-statistics-enabled");
	}

	@AfterClass
	public static void stop() throws Exception {
		c.close();
		db.close();
		etcd.close();
	}

	/**
	 * Makes sure a round trip happened, so a log row exists to find; the reply must echo t.
	 */
	private static void echo() throws Exception {
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		b.getRequest().newValue("text").set("t");
		PlatformMessage reply = PlatformMessageClient.sendAndReceive(b.build(), "127.0.0.1", c.listenerPort, 10);
		assertEquals("t", reply.visitor().getResponse().getValue("text", false));
	}

	/** Polls a one-value query for up to 15 s until it returns a value. */
	private static String poll(String sql) throws Exception {
		for (int i = 0; i < 150; i++) {
			try (Connection con = db.connect("hccp"); ResultSet rs = con.createStatement().executeQuery(sql)) {
				// An empty result means the row is not written yet, so polling goes on. After 150
				// tries the method returns null, which then fails the caller's equality check.
				if (rs.next()) {
					return rs.getString(1);
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** The tx-log row of the last trace number sp_pf_next_seqn gave. */
	private static final String LAST = " FROM svc_tx_log_0 WHERE TRACE_NO = (SELECT CAST(SEQ_DATE * 100000000000 + SEQ_VALUE AS CHAR) FROM pf_seqn)";

	@Test
	public void traceNumbersAndTimestampsComeFromTheProcedures() throws Exception {
		echo();
		// The day's first trace number carries counter 1.
		assertEquals(DateTimeUtils.getCurrentDateInteger() + "00000000001", poll("SELECT MIN(TRACE_NO) FROM svc_tx_log_0"));
		double ts = Double.parseDouble(poll("SELECT UNIX_TIMESTAMP(MESSAGE_TS)" + LAST));
		// UNIX_TIMESTAMP gives seconds, so the stored MESSAGE_TS must lie within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ts) < 60);
	}

	@Test
	public void eachTransactionWritesItsLogRowWithItsResultCode() throws Exception {
		echo();
		// The latest row must name service ECHO, today's platform date and result code 1.
		assertEquals("ECHO " + DateTimeUtils.getCurrentDateInteger(), poll("SELECT CONCAT(SERVICE_ID, ' ', PLATFORM_DATE)" + LAST + " AND RESULT_CODE = 1"));
	}

	@Test
	public void serviceCountsReachTheStatisticsTable() throws Exception {
		echo();
		// Any row for ECHO with a positive success count shows that the statistics reached the
		// table.
		assertEquals("EXAMPLE", poll("SELECT APP_ID_ FROM svc_statistics_d_0 WHERE SVC_ID_ = 'ECHO' AND D_SUCCESS_ > 0"));
	}
}
