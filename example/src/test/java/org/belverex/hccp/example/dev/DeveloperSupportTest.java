/*
 * Exercises the platform's developer tools the way a service developer uses them: the
 * staged-transaction JUnit runner, the managed loggers and the file-system class-loading
 * transaction provider. The nested EchoStages tests are not meant to run on their own.
 * stagedTransactionRunnerRunsTheStages runs them through JUnitCore and checks the run count and
 * the failure messages.
 */
package org.belverex.hccp.example.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.platform.service.ApplicationProcess;
import org.belverex.hccp.platform.service.FileSystemDynamicClassLoadingTransactionInstanceProvider;
import org.belverex.hccp.platform.service.ServiceException;
import org.belverex.hccp.platform.service.StagedTransactionJUnit4ClassRunner;
import org.belverex.hccp.platform.service.StagedTransactionJUnit4Rule;
import org.belverex.hccp.platform.service.Transaction;
import org.belverex.hccp.platform.service.TransactionExecutor;
import org.belverex.hccp.platform.service.test.WithStagedTransaction;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

/**
 * I3, I4, I5: the developer's tools used as a service developer uses them.
 */
public class DeveloperSupportTest {

	/**
	 * Throws from the reply stage, so the broken test in EchoStages fails with exactly the message
	 * "broken stage" that the outer test expects.
	 */
	public static class BrokenEchoTransaction extends StagedEchoTransaction {
		@Override
		protected void reply(Message message) {
			throw new IllegalStateException("broken stage");
		}
	}

	/** A developer's staged test: each method gets a new transaction and the synchronous executor. */
	@RunWith(StagedTransactionJUnit4ClassRunner.class)
	public static class EchoStages {
		@Rule
		public StagedTransactionJUnit4Rule rule = new StagedTransactionJUnit4Rule();

		/**
		 * Sends a request whose "text" is "s" into the start stage and expects the same text in
		 * the response. The assertion right after submit relies on the executor from the rule
		 * running the stages before it returns.
		 */
		private void echo(StagedEchoTransaction tx, TransactionExecutor executor) {
			PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
			b.getRequest().newValue("text").set("s");
			PlatformMessage m = b.build();
			tx.initialize((Message) m);
			executor.submit(tx, null, "start");
			assertEquals("s", m.visitor().getResponse().getValue("text", false));
		}

		@Test
		@WithStagedTransaction(StagedEchoTransaction.class)
		public void echoes(StagedEchoTransaction tx, TransactionExecutor executor) {
			echo(tx, executor);
		}

		@Test
		@WithStagedTransaction(BrokenEchoTransaction.class)
		public void broken(StagedEchoTransaction tx, TransactionExecutor executor) {
			echo(tx, executor);
		}

		/**
		 * Object is not a transaction class, so the runner fails this test with "class in
		 * TestableStagedTransaction is invalid", the second failure the outer test expects.
		 */
		@Test
		@WithStagedTransaction(Object.class)
		public void notATransaction(Object tx, TransactionExecutor executor) {
		}
	}

	@Test
	public void stagedTransactionRunnerRunsTheStages() {
		// Runs all three nested tests; echoes passes. The two failure messages are sorted before
		// comparing, so the order in which the tests ran does not matter.
		Result r = JUnitCore.runClasses(EchoStages.class);
		assertEquals(3, r.getRunCount());
		assertEquals(Arrays.asList("broken stage", "class in TestableStagedTransaction is invalid"),
				r.getFailures().stream().map(Failure::getMessage).sorted().collect(Collectors.toList()));
	}

	@Test
	public void managedLoggerWritesTheTraceNumber() {
		StringWriter out = new StringWriter();
		// %c{1} prints the last segment of the logger name and %X{TraceNo} prints the
		// thread-context trace number, so each line reads like "normal [42] text".
		WriterAppender w = WriterAppender.createAppender(PatternLayout.newBuilder().withPattern("%c{1} [%X{TraceNo}] %m%n").build(), null, out, "w", false, true);
		w.start();
		// Both platform loggers write into the one appender at INFO, so their lines land in out in
		// the order they were logged.
		for (String name : new String[] { "org.belverex.hccp.platform.normal", "org.belverex.hccp.platform.critical" }) {
			((Logger) LogManager.getLogger(name)).addAppender(w);
			Configurator.setLevel(name, Level.INFO);
		}
		StagedEchoTransaction tx = new StagedEchoTransaction();
		tx.setPrimaryTraceNo("1000000000000000042");
		tx.logger().normal().info("tx line");
		ApplicationProcess p = new ApplicationProcess() {
			protected String getProcessCode() {
				return "P";
			}

			protected String getProcessName() {
				return "p";
			}
		};
		p.setPrimaryTraceNo("1000000000000000043");
		p.logger().critical().error("process line");
		assertEquals("normal [1000000000000000042] tx line\ncritical [1000000000000000043] process line\n", out.toString());
	}

	/**
	 * Writes a Greeting class that extends StagedEchoTransaction and returns the given version
	 * string, then compiles it in place with the running JVM's compiler and class path. The
	 * compiler returns 0 on success.
	 */
	private static void compile(File dir, String version) throws Exception {
		File src = new File(dir, "dyn/Greeting.java");
		FileUtils.writeStringToFile(src, "package dyn; public class Greeting extends " + StagedEchoTransaction.class.getName()
				+ " implements java.util.function.Supplier<String> { public String get() { return \"" + version + "\"; } }",
				StandardCharsets.UTF_8);
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), src.getPath()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void fileSystemProviderServesAReplacedClass() throws Exception {
		File dir = Files.createTempDirectory("tx").toFile();
		// Answers getTransactionInstance with the provider's own getTransaction lookup, so the
		// test can load classes by short name.
		FileSystemDynamicClassLoadingTransactionInstanceProvider provider = new FileSystemDynamicClassLoadingTransactionInstanceProvider() {
			public <T extends Transaction> T getTransactionInstance(String name) {
				return getTransaction(name);
			}
		};
		provider.setClassFileRoot(dir.getPath());
		// Maps short names into the dyn package, so "Greeting" is looked up as dyn.Greeting under
		// the class file root.
		provider.setClassNameResolvingStrategy(name -> "dyn." + name);
		try {
			compile(dir, "v1");
			assertEquals("v1", ((Supplier<String>) provider.getTransactionInstance("Greeting")).get());
			compile(dir, "v2");
			// Moves the file's modification time 2 s ahead, so the rewritten class counts as newer
			// than the first one even if both compiles fall within the file system's timestamp
			// resolution.
			new File(dir, "dyn/Greeting.class").setLastModified(System.currentTimeMillis() + 2000);
			assertEquals("v2", ((Supplier<String>) provider.getTransactionInstance("Greeting")).get());
			try {
				// No dyn/Missing class file exists, so a ServiceException must be thrown; reaching
				// the AssertionError means none was thrown.
				provider.getTransactionInstance("Missing");
				throw new AssertionError();
			} catch (ServiceException expected) {
				assertTrue(expected.getMessage().startsWith("Can't read class file:"));
			}
		} finally {
			FileUtils.deleteQuietly(dir);
		}
	}
}
