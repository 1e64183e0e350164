/*
 * Starts one container with the echo service switched to a staged builder, the dev logger raised
 * from warn to info and transaction method tracing turned on. It then sends one platform message
 * and checks both the reply and the log. The echo instance XML is rewritten in place: the builder
 * reference is swapped, and a bean definition for it is inserted before the closing beans tag.
 * Try-with-resources closes in reverse order, so the container stops before etcd.
 */
package org.belverex.hccp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageClient;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.test.EtcdServer;
import org.junit.Test;

/**
 * A5: -Dhccp.platform.traceTransactionMethodInvocation=true proxies the transaction beans, logs each
 * {@code @Stage} call on the dev logger, and the proxied transaction still replies.
 */
public class StageTraceTest {

	@Test
	public void logsEveryStageAndStillReplies() throws Exception {
		try (EtcdServer etcd = new EtcdServer(); ContainerProcess c = new ContainerProcess()) {
			File xml = new File(c.conf, "hccp-platform-service-instance-echo.xml");
			FileUtils.writeStringToFile(xml, FileUtils.readFileToString(xml, StandardCharsets.UTF_8)
					.replace("echoTransactionBuilder", "stagedEchoBuilder")
					.replace("</beans>", "<bean id=\"stagedEchoBuilder\" class=\"org.belverex.hccp.example.dev.StagedEchoBuilder\" /></beans>"),
					StandardCharsets.UTF_8);
			File log4j2 = new File(c.conf, "log4j2.xml");
			// Without info level on the dev logger, the stage lines would be dropped and the last
			// assertion would fail.
			FileUtils.writeStringToFile(log4j2, FileUtils.readFileToString(log4j2, StandardCharsets.UTF_8)
					.replace("platform.dev\" level=\"warn", "platform.dev\" level=\"info"), StandardCharsets.UTF_8);
			c.start("-Dhccp.platform.container.admin.port=" + c.adminPort, "-Detcd.endpoints=" + etcd.getEndpoints(),
					"-Dhccp.platform.traceTransactionMethodInvocation=true");
			PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
			b.getRequest().newValue("text").set("t");
			PlatformMessage reply = PlatformMessageClient.sendAndReceive(b.build(), "127.0.0.1", c.listenerPort, 10);
			// The whole log is the failure message, so a wrong reply shows what the container did.
			assertEquals(c.log(), "t", reply.visitor().getResponse().getValue("text", false));
			String log = c.log();
			// Checks the begin line of the start stage and the end line of the reply stage.
			assertTrue(log, log.contains("StagedEchoTransaction:start begin") && log.contains("StagedEchoTransaction:reply end"));
		}
	}
}
