// Stub: the part the two core-service replacements share (outside servers, not in this repo).
package org.belverex.hccp.stubs;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.belverex.hccp.platform.core.protos.InfrasProtos;

/**
 * What the two core-service replacements share (written from the client code in this repo,
 * org.belverex.hccp.platform.core.PooledTcpClient and the etcd-profile clients): a TCP server on
 * 127.0.0.1, one thread per connection, whose address and access token are published in etcd as
 * an InfrasProtos.ElementalServiceMeta under /HCCP/PLATFORM/CORE + metaPath.
 */
abstract class CoreServiceStub implements AutoCloseable {

	/** 连接校验的请求与应答 */
	static final byte[] HEADER = {Byte.MAX_VALUE, -1, -1, -1};

	final byte[] token;
	final Client etcd;
	private final ServerSocket server;
	private final ByteSequence metaKey;

	CoreServiceStub(String etcdEndpoints, String metaPath, int port, String token) throws Exception {
		this.token = token.getBytes(StandardCharsets.UTF_8);
		this.etcd = Client.builder().endpoints(etcdEndpoints.split(",")).build();
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.metaKey = ByteSequence.from("/HCCP/PLATFORM/CORE" + metaPath, StandardCharsets.UTF_8);
		etcd.getKVClient().put(metaKey, ByteSequence.from(InfrasProtos.ElementalServiceMeta.newBuilder()
				.setServiceAddress("127.0.0.1").setServicePort(server.getLocalPort()).setAccessToken(token)
				.build().toByteArray())).get();
		Thread acceptor = new Thread(this::accept, getClass().getSimpleName());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	int getPort() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> {
					try (Socket c = s) {
						DataInputStream in = new DataInputStream(c.getInputStream());
						DataOutputStream out = new DataOutputStream(c.getOutputStream());
						while (true) {
							serve(in, out);
							out.flush();
						}
					} catch (EOFException closed) {
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException closed) {
			}
		}
	}

	/**
	 * Reads one request from the connection and writes its answer.
	 */
	abstract void serve(DataInputStream in, DataOutputStream out) throws Exception;

	/**
	 * Checks the access token that starts every request.
	 */
	final void readToken(DataInputStream in) throws IOException {
		byte[] t = new byte[token.length];
		in.readFully(t);
		if (!Arrays.equals(t, token)) {
			throw new IOException("bad access token");
		}
	}

	@Override
	public void close() throws Exception {
		etcd.getKVClient().delete(metaKey).get();
		server.close();
		etcd.close();
	}
}
