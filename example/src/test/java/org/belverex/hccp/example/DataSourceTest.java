/*
 * Creates one MariaDB database with table data_t, registers a JDBC configuration in etcd under the
 * name biz, and starts one container running the data instance. That instance's XML gets the dump
 * directory and the listener port. Each test sends an op value, reads the result value, and then
 * inspects rows through its own JDBC connection or reads the dump files. The database and
 * container are shared by all tests, so rows written by one test stay visible to the others.
 */
package org.belverex.hccp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageClient;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.test.EtcdServer;
import org.belverex.hccp.test.MariaDbServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B4: {@code <service:data-source>} configured from etcd, its beans used from DataTransaction
 * (example.data) against MariaDB; the failed statements dumped, an invalid set and an unconfigured data source.
 */
public class DataSourceTest {

	/**
	 * Configuration type under which the JDBC settings are stored in etcd.
	 */
	static final String JDBC = "org.belverex.hccp.configuration.platform.service.JdbcConnection";

	private static EtcdServer etcd;
	private static MariaDbServer db;
	private static ContainerProcess c;
	private static File dump;

	/**
	 * Builds the JSON settings: the MariaDB driver, the URL of the hccp database, user root, and a
	 * pool of 1 initial and at most 4 active connections.
	 */
	static String jdbc(MariaDbServer db) {
		return "{\"driverClassName\":\"org.mariadb.jdbc.Driver\",\"uri\":\"" + db.url("hccp")
				+ "\",\"userName\":\"root\",\"password\":\"\",\"poolInitialSize\":1,\"poolMaxActive\":4}";
	}

	@BeforeClass
	public static void start() throws Exception {
		etcd = new EtcdServer();
		db = new MariaDbServer();
		try (Connection con = db.connect("hccp")) {
			// The table must exist before the container starts. ID is the primary key, so
			// inserting an existing ID fails.
			con.createStatement().execute("CREATE TABLE data_t (ID INT PRIMARY KEY, V VARCHAR(8))");
		}
		etcd.configure("EXAMPLE", JDBC, "biz", "/示例/业务数据源", jdbc(db));
		c = new ContainerProcess();
		// dump is created inside the conf copy, so c.close deletes it along with the rest.
		dump = new File(c.conf, "dump");
		dump.mkdir();
		new File(c.conf, "hccp-platform-service-instance-echo.xml").delete();
		// @DUMP@ and @PORT@ are replaced with the dump path and the listener port.
		FileUtils.writeStringToFile(new File(c.conf, "hccp-platform-service-instance-data.xml"),
				IOUtils.resourceToString("/data/data-instance.xml.txt", StandardCharsets.UTF_8).replace("@DUMP@", dump.getPath())
						.replace("@PORT@", String.valueOf(c.listenerPort)), StandardCharsets.UTF_8);
		c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints());
	}

	@AfterClass
	public static void stop() throws Exception {
		c.close();
		db.close();
		etcd.close();
	}

	private static String call(String op) throws Exception {
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		b.getRequest().newValue("op").set(op);
		// Only the result value is read, and a failed operation shows as a result starting with
		// "error: ".
		return PlatformMessageClient.sendAndReceive(b.build(), "127.0.0.1", c.listenerPort, 10).visitor().getResponse().getValue("result", false);
	}

	private static String v(int id) throws Exception {
		// Returns V for the given ID, or null when no row exists.
		try (Connection con = db.connect("hccp"); ResultSet rs = con.createStatement().executeQuery("SELECT V FROM data_t WHERE ID = " + id)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void beansOfTheDataSourceWorkFromATransaction() throws Exception {
		// sync fails yet row 1 keeps a, so its earlier write stays. tx fails and leaves no row 2,
		// so none of its writes remain.
		assertTrue(call("sync").startsWith("error: "));
		assertEquals("a", v(1));
		assertTrue(call("tx").startsWith("error: "));
		assertNull(v(2));
		// async answers queued right away, so the loop polls up to 50 times, 100 ms apart, until
		// row 4 exists.
		assertEquals("queued", call("async"));
		for (int i = 0; i < 50 && v(4) == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("c", v(3));
		assertEquals("d", v(4));
		assertEquals("1", call("template"));
		assertNull(v(5));
		// After row 1 is updated directly to z, only the second half of the query result changes,
		// from a to z.
		assertEquals("a/a", call("query"));
		try (Connection con = db.connect("hccp")) {
			con.createStatement().execute("UPDATE data_t SET V = 'z' WHERE ID = 1");
		}
		assertEquals("a/z", call("query"));
	}

	@Test
	public void failedTransactionalSetIsDumpedWhole() throws Exception {
		// Runs tx again so that a dump exists even if this test runs first. Any .dump file under
		// dump, searched recursively, may satisfy the check.
		call("tx");
		assertTrue(FileUtils.listFiles(dump, new String[] { "dump" }, true).stream().anyMatch(f -> {
			try {
				String d = FileUtils.readFileToString(f, StandardCharsets.UTF_8);
				// The dump must hold the insert with parameter 1 = 2 and parameter 2 = b, plus a
				// binding of 2 = dup from the same set.
				return d.contains("INSERT INTO data_t (ID, V) VALUES (?, ?)\n1=2\n2=b\n") && d.contains("2=dup");
			} catch (Exception e) {
				// A file that cannot be read counts as no match rather than failing the test.
				return false;
			}
		}));
	}

	@Test
	public void invalidSetAndUnconfiguredDataSourceFail() throws Exception {
		// A statement set without SQL fails with this exact message.
		assertEquals("error: JdbcPreparedStatementDataManipulation.sql is null", call("invalid"));
		String none = call("none");
		// The none operation uses a data source with no configuration, and its error only has to
		// mention JDBC Connection.
		assertTrue(none, none.startsWith("error: ") && none.contains("JDBC Connection"));
	}
}
