// Stub: a small working replacement of the FTP proxy (outside server, not in this repo).
package org.belverex.hccp.stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.belverex.hccp.platform.service.FTPMessage;

/**
 * A small working replacement of the FTP proxy (an outside server not in this repo), written from
 * its client, org.belverex.hccp.platform.service.FtpProxyConnector (`<service:proxied-ftp-connector>`).
 * One request per connection: a 2-byte big-endian length and the UTF-8 text `method|src|dst`;
 * the reply is a 4-byte big-endian result code (FTPMessage.RC_SUCCESS 0, RC_FAILED 1,
 * RC_FILE_EXISTS 2). It does the transfer for real with commons-net against one FTP server:
 * `get` downloads the remote file src to the local file dst, `getall` every file of the remote
 * directory src into the local directory dst, `put` uploads the local file src to the remote file
 * dst. get and put never overwrite: an existing dst answers RC_FILE_EXISTS.
 * <p>
 * Start: java -cp "stubs/target/hccp-stubs-1.0.0-SNAPSHOT.jar:example/target/lib/*:$HOME/.m2/repository/commons-net/commons-net/3.11.1/commons-net-3.11.1.jar"
 * org.belverex.hccp.stubs.FtpProxyStub port ftpHost ftpPort user password
 */
public final class FtpProxyStub implements AutoCloseable {

	private final ServerSocket server;
	private final String ftpHost;
	private final int ftpPort;
	private final String user;
	private final String password;

	public FtpProxyStub(int port, String ftpHost, int ftpPort, String user, String password) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.ftpHost = ftpHost;
		this.ftpPort = ftpPort;
		this.user = user;
		this.password = password;
		Thread acceptor = new Thread(this::accept, "FtpProxyStub");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException closed) {
			}
		}
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			byte[] request = new byte[in.readUnsignedShort()];
			in.readFully(request);
			String[] f = new String(request, StandardCharsets.UTF_8).split("\\|", 3);
			int rc;
			try {
				rc = transfer(f[0], f[1], f[2]);
			} catch (Exception e) {
				e.printStackTrace();
				rc = FTPMessage.RC_FAILED;
			}
			DataOutputStream out = new DataOutputStream(c.getOutputStream());
			out.writeInt(rc);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int transfer(String method, String src, String dst) throws IOException {
		FTPClient ftp = new FTPClient();
		ftp.connect(ftpHost, ftpPort);
		try {
			if (!ftp.login(user, password)) {
				return FTPMessage.RC_FAILED;
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			if ("get".equals(method)) {
				return get(ftp, src, new File(dst));
			} else if ("getall".equals(method)) {
				new File(dst).mkdirs();
				for (FTPFile file : ftp.listFiles(src)) {
					if (file.isFile() && get(ftp, src + "/" + file.getName(), new File(dst, file.getName())) != FTPMessage.RC_SUCCESS) {
						return FTPMessage.RC_FAILED;
					}
				}
				return FTPMessage.RC_SUCCESS;
			} else if ("put".equals(method)) {
				if (ftp.listFiles(dst).length > 0) {
					return FTPMessage.RC_FILE_EXISTS;
				}
				try (InputStream data = new FileInputStream(src)) {
					return ftp.storeFile(dst, data) ? FTPMessage.RC_SUCCESS : FTPMessage.RC_FAILED;
				}
			}
			return FTPMessage.RC_FAILED;
		} finally {
			ftp.disconnect();
		}
	}

	private static int get(FTPClient ftp, String src, File dst) throws IOException {
		if (dst.exists()) {
			return FTPMessage.RC_FILE_EXISTS;
		}
		boolean done;
		try (OutputStream data = new FileOutputStream(dst)) {
			done = ftp.retrieveFile(src, data);
		}
		if (!done) {
			dst.delete();
		}
		return done ? FTPMessage.RC_SUCCESS : FTPMessage.RC_FAILED;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		FtpProxyStub stub = new FtpProxyStub(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]), args[3], args[4]);
		System.out.println("FTP proxy stub on 127.0.0.1:" + stub.getPort());
		Thread.currentThread().join();
	}
}
