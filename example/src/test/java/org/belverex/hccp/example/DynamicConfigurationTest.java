/*
 * Runs one example container whose echo instance is rewired to the ops-query transaction, and
 * checks that its ops data source follows etcd. At start the container writes an unconfigured
 * placeholder Meta under the data key. The test reads that placeholder, then writes JDBC settings
 * pointing at the hccp database and then at mysql, and finally deletes the key. After each change
 * it polls the service until the reply names the database it reached or the connection failure.
 */
package org.belverex.hccp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.belverex.hccp.configuration.protos.ConfigurationProtos.Meta;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageClient;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.test.EtcdServer;
import org.belverex.hccp.test.MariaDbServer;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

/**
 * E1: the ops data source's placeholder written at start, configured from etcd (queries through
 * the ops JdbcTemplate from OpsQueryTransaction, example.configuration), changed, deleted.
 */
public class DynamicConfigurationTest {

	private static final String JDBC = "org.belverex.hccp.configuration.platform.service.JdbcConnection";
	private static final String OPS = "platform.serviceContainer.opsDatasource";

	/**
	 * Sends an empty request to the container's listener with a limit of 10 and returns the
	 * response's text value. With the ops query transaction, that value is the database name or
	 * the failure's exception name, as the assertions below expect.
	 */
	private static String query(ContainerProcess c) throws Exception {
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		return PlatformMessageClient.sendAndReceive(b.build(), "127.0.0.1", c.listenerPort, 10).visitor().getResponse().getValue("text", false);
	}

	/**
	 * Retries every 100 ms, up to 50 times, while the reply differs from expected. It returns the
	 * last reply, so on timeout the caller's assertEquals shows the stale value.
	 */
	private static String awaitQuery(ContainerProcess c, String expected) throws Exception {
		String text = query(c);
		for (int i = 0; i < 50 && !expected.equals(text); i++) {
			Thread.sleep(100);
			text = query(c);
		}
		return text;
	}

	@Test
	public void opsDataSourceFollowsItsConfigurationInEtcd() throws Exception {
		try (EtcdServer etcd = new EtcdServer(); MariaDbServer db = new MariaDbServer(); ContainerProcess c = new ContainerProcess()) {
			File xml = new File(c.conf, "hccp-platform-service-instance-echo.xml");
			// Swapping the builder name in the instance XML before start makes the echo instance
			// run the ops query instead of echoing.
			FileUtils.writeStringToFile(xml, FileUtils.readFileToString(xml, StandardCharsets.UTF_8)
					.replace("echoTransactionBuilder", "opsQueryTransactionBuilder"), StandardCharsets.UTF_8);
			c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints());
			String key = "/HCCP/CONFIGURATION/DATA/EXAMPLE/" + JDBC + "/" + OPS;
			// etcdctl's JSON output carries values Base64-encoded, so the value is decoded before
			// it is parsed as a Meta protobuf.
			String value = JSON.parseObject(etcd.ctl("get", key, "-w", "json")).getJSONArray("kvs").getJSONObject(0).getString("value");
			Meta placeholder = Meta.parseFrom(Base64.getDecoder().decode(value));
			assertEquals("/平台/服务容器/OPS数据源", placeholder.getPath());
			assertFalse(placeholder.getConfigured());
			// Before any configuration is written, the unconfigured source cannot hand out a
			// connection.
			assertEquals("CannotGetJdbcConnectionException", query(c));

			String json = "{\"driverClassName\":\"org.mariadb.jdbc.Driver\",\"uri\":\"%s\",\"userName\":\"root\",\"password\":\"\",\"poolInitialSize\":1,\"poolMaxActive\":2}";
			etcd.configure("EXAMPLE", JDBC, OPS, placeholder.getPath(), String.format(json, db.url("hccp")));
			assertEquals("hccp", awaitQuery(c, "hccp"));
			// Writing the same key again with another database URL switches the live data source
			// without a restart.
			etcd.configure("EXAMPLE", JDBC, OPS, placeholder.getPath(), String.format(json, db.url("mysql")));
			assertEquals("mysql", awaitQuery(c, "mysql"));
			etcd.ctl("del", key);
			assertEquals("CannotGetJdbcConnectionException", awaitQuery(c, "CannotGetJdbcConnectionException"));
		}
	}
}
