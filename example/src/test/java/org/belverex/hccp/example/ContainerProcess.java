package org.belverex.hccp.example;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.test.EtcdServer;

/**
 * The example container in a child JVM (start2 ends with System.exit), with a copy of example/conf
 * whose listener port is a free one, and its admin client.
 */
public final class ContainerProcess implements AutoCloseable {

	public final File conf;
	public final int adminPort;
	public final int listenerPort;
	private final File log;
	private Process process;

	public ContainerProcess() throws Exception {
		this.conf = Files.createTempDirectory("conf").toFile();
		FileUtils.copyDirectory(new File("conf"), conf);
		this.adminPort = EtcdServer.freePort();
		this.listenerPort = EtcdServer.freePort();
		File xml = new File(conf, "hccp-platform-service-instance-echo.xml");
		FileUtils.writeStringToFile(xml, FileUtils.readFileToString(xml, StandardCharsets.UTF_8)
				.replace("19101", String.valueOf(listenerPort)), StandardCharsets.UTF_8);
		this.log = new File(conf, "container.log");
	}

	/**
	 * Starts Run with the given -D options (the admin port, etcd.endpoints, ...) and waits for the
	 * admin port, or for the process to end.
	 */
	public ContainerProcess start(String... options) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.lang=ALL-UNNAMED",
				"-Dhccp.platform.service.container.sequence.local.path=" + conf.getPath()));
		cmd.addAll(Arrays.asList(options));
		// surefire's class path ends with an empty entry, which would add the working directory
		cmd.addAll(Arrays.asList("-cp", conf.getPath() + File.pathSeparator
				+ StringUtils.strip(System.getProperty("java.class.path"), File.pathSeparator),
				"org.belverex.hccp.platform.service.Run"));
		this.process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		for (int i = 0; i < 300 && process.isAlive(); i++) {
			try (Socket s = new Socket("127.0.0.1", adminPort)) {
				return this;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		return this;
	}

	/**
	 * Sends one admin command; returns the reply without its length: 4-byte prefix + protobuf.
	 */
	public byte[] admin(String command) throws Exception {
		try (Socket s = new Socket("127.0.0.1", adminPort)) {
			byte[] c = command.getBytes(StandardCharsets.UTF_8);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(c.length);
			out.write(c);
			out.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] reply = new byte[in.readInt()];
			in.readFully(reply);
			return reply;
		}
	}

	public int waitFor() throws Exception {
		process.waitFor(90, TimeUnit.SECONDS);
		return process.exitValue();
	}

	public String log() throws Exception {
		return FileUtils.readFileToString(log, StandardCharsets.UTF_8);
	}

	@Override
	public void close() throws Exception {
		if (process != null) {
			process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
		FileUtils.deleteQuietly(conf);
	}
}
