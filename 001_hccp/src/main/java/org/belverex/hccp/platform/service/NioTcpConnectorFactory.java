/*
 * Builds NioTcpConnector instances from the settings given to it. createInstance makes a connector
 * and passes it to applyConnectorName, which copies every setting, applies the base class settings
 * and then calls initialize. The event loop group is therefore created with the final thread count
 * and name.
 */
package org.belverex.hccp.platform.service;

class NioTcpConnectorFactory extends AbstractBufferedProcessor<NioTcpConnector> {

	/**
	 * Defaults are one IO thread, a 10 second connect timeout and 30 second read and write
	 * timeouts. These always replace the connector's own defaults, for example its two IO threads.
	 */
	private int ioThread = 1;
	// remote ip address
	private String remoteAddress;

	// tcp port
	private int remotePort;

	// timeout to connect remote
	private int connectTimeout = 10;

	// timeout to read message
	private int readTimeout = 30;

	// timeout to write message
	private int writeTimeout = 30;

	private NioTcpConnectorChannelInitializer tcpChannelInitializer;

	public final void setTcpChannelInitializer(
			NioTcpConnectorChannelInitializer tcpChannelInitializer) {
		this.tcpChannelInitializer = tcpChannelInitializer;
	}

	public final void setIoThread(int ioThread) {
		this.ioThread = ioThread;
	}

	public final void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public final void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public final void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public final void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public final void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}

	public final Class<?> getObjectType() {
		return NioTcpConnector.class;
	}

	@Override
	protected final NioTcpConnector createInstance() throws Exception {
		NioTcpConnector c = new NioTcpConnector();
		applyConnectorName(c);
		return c;
	}

	@Override
	final void applyConnectorName(NioTcpConnector c) {
		c.setName(getConnectorName());
		c.setIoThreads(this.ioThread);
		c.setRemoteAddress(remoteAddress);
		c.setRemotePort(remotePort);
		c.setConnectTimeout(connectTimeout);
		c.setReadTimeout(readTimeout);
		c.setWriteTimeout(writeTimeout);
		c.setTcpChannelInitializer(this.tcpChannelInitializer);
		super.applyConnectorName(c);
		// initialize runs last because it builds the event loop group from the IO thread count and
		// the name set above.
		c.initialize();
	}

}
