/*
 * Starts a single-member etcd cluster as a child process for tests and gives access to it through
 * etcdctl and the jetcd client. The constructor picks two free ports, one for clients and one for
 * peers, and writes the log into the temporary data folder. It then polls the health check for up
 * to about ten seconds; close stops the process and deletes the folder.
 */
package org.belverex.hccp.test;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.belverex.hccp.configuration.protos.ConfigurationProtos;

import com.google.protobuf.ByteString;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;

/**
 * One etcd node on loopback, free ports, a temporary data folder; stopped by its process.
 */
public final class EtcdServer implements AutoCloseable {

	private final File dataDir;
	private final Process process;
	private final String endpoints;

	public EtcdServer() throws Exception {
		int client = freePort();
		int peer = freePort();
		this.endpoints = "http://127.0.0.1:" + client;
		this.dataDir = Files.createTempDirectory("etcd").toFile();
		String peerUrl = "http://127.0.0.1:" + peer;
		ProcessBuilder pb = new ProcessBuilder("etcd", "--name", "t", "--data-dir", dataDir.getPath(),
				"--listen-client-urls", endpoints, "--advertise-client-urls", endpoints,
				"--listen-peer-urls", peerUrl, "--initial-advertise-peer-urls", peerUrl, "--initial-cluster", "t=" + peerUrl);
		pb.environment().put("ETCD_UNSUPPORTED_ARCH", "arm64");
		pb.redirectErrorStream(true).redirectOutput(new File(dataDir, "etcd.log"));
		this.process = pb.start();
		for (int i = 0; i < 100 && !ctl("endpoint", "health").contains("is healthy"); i++) {
			Thread.sleep(100);
		}
	}

	public String getEndpoints() {
		return endpoints;
	}

	/**
	 * Runs etcdctl against this node and returns what it printed.
	 */
	public String ctl(String... args) throws IOException, InterruptedException {
		String[] cmd = new String[args.length + 3];
		cmd[0] = "etcdctl";
		cmd[1] = "--endpoints";
		cmd[2] = endpoints;
		System.arraycopy(args, 0, cmd, 3, args.length);
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		// Selects etcdctl's v3 API, the one whose keys jetcd writes.
		pb.environment().put("ETCDCTL_API", "3");
		Process p = pb.start();
		// The whole output is read before waitFor, so the child cannot block on a full pipe;
		// waitFor then allows up to 10 seconds, and the text is returned either way.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		p.waitFor(10, TimeUnit.SECONDS);
		return out;
	}

	/**
	 * Puts a configured value (ConfigurationProtos.Meta with the JSON) where the container's
	 * configuration provider reads it: /HCCP/CONFIGURATION/DATA/app/className/code.
	 */
	public void configure(String app, String className, String code, String path, String json) throws Exception {
		// Marked as configured, with the JSON as UTF-8 bytes in data. A client is opened for each
		// call and closed afterwards, and get waits for the put to finish.
		ConfigurationProtos.Meta meta = ConfigurationProtos.Meta.newBuilder().setPath(path).setClassName(className)
				.setCode(code).setData(ByteString.copyFromUtf8(json)).setConfigured(true).build();
		try (Client client = Client.builder().endpoints(endpoints).build()) {
			client.getKVClient().put(ByteSequence.from("/HCCP/CONFIGURATION/DATA/" + app + "/" + className + "/" + code,
					StandardCharsets.UTF_8), ByteSequence.from(meta.toByteArray())).get();
		}
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
		FileUtils.deleteQuietly(dataDir);
	}

	public static int freePort() throws IOException {
		// Port 0 lets the operating system choose; the socket is closed before the port is
		// returned for the caller to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
