package org.belverex.hccp.test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * One mariadbd on loopback, a free port, a temporary data folder, root without password over TCP;
 * stopped by its process.
 */
public final class MariaDbServer implements AutoCloseable {

	private final File dataDir;
	private final int port;
	private final Process process;

	public MariaDbServer() throws Exception {
		this.port = EtcdServer.freePort();
		this.dataDir = Files.createTempDirectory("mariadb").toFile();
		new ProcessBuilder("mariadb-install-db", "--no-defaults", "--datadir=" + dataDir, "--auth-root-authentication-method=normal")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor(120, TimeUnit.SECONDS);
		this.process = new ProcessBuilder("mariadbd", "--no-defaults", "--datadir=" + dataDir, "--socket=" + dataDir + "/s.sock",
				"--port=" + port, "--bind-address=127.0.0.1", "--user=root")
				.redirectErrorStream(true).redirectOutput(new File(dataDir, "mariadbd.log")).start();
		for (int i = 0; i < 300; i++) {
			try (Connection c = connect("mysql")) {
				c.createStatement().execute("CREATE DATABASE IF NOT EXISTS hccp");
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
	}

	/**
	 * The JDBC URL of a database here (the database "hccp" exists).
	 */
	public String url(String database) {
		return "jdbc:mariadb://127.0.0.1:" + port + "/" + database;
	}

	public Connection connect(String database) throws Exception {
		return DriverManager.getConnection(url(database), "root", "");
	}

	/**
	 * Runs an SQL script (DELIMITER lines allowed) with the mariadb client, as the README loads the
	 * schema.
	 */
	public void load(String database, InputStream script) throws Exception {
		Process p = new ProcessBuilder("mariadb", "-h", "127.0.0.1", "-P", String.valueOf(port), "-u", "root", database)
				.redirectErrorStream(true).start();
		try (OutputStream in = p.getOutputStream()) {
			script.transferTo(in);
		}
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IllegalStateException(out);
		}
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor(30, TimeUnit.SECONDS);
		FileUtils.deleteQuietly(dataDir);
	}
}
