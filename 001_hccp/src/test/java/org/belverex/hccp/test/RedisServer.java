/*
 * Starts a Redis server as a child process on a free loopback port with snapshots and append-only
 * logging turned off. It waits up to about ten seconds for ping to answer and runs redis-cli
 * commands against the server; close stops the process.
 */
package org.belverex.hccp.test;

import java.util.concurrent.TimeUnit;

/**
 * One redis-server on loopback, a free port, nothing saved; stopped by its process.
 */
public final class RedisServer implements AutoCloseable {

	private final int port;
	private final Process process;

	public RedisServer() throws Exception {
		this.port = EtcdServer.freePort();
		this.process = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1",
				"--save", "", "--appendonly", "no").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 100 && !cli("ping").contains("PONG"); i++) {
			Thread.sleep(100);
		}
	}

	public int getPort() {
		return port;
	}

	/**
	 * Runs redis-cli against this server and returns what it printed.
	 */
	public String cli(String... args) throws Exception {
		String[] cmd = new String[args.length + 3];
		cmd[0] = "redis-cli";
		cmd[1] = "-p";
		cmd[2] = String.valueOf(port);
		System.arraycopy(args, 0, cmd, 3, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Output, with stderr merged in, is read fully before waiting, so the child never stalls
		// on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		p.waitFor(10, TimeUnit.SECONDS);
		return out;
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
	}
}
