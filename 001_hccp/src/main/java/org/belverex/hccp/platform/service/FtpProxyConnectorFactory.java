/*
 * Builds FtpProxyConnector instances, copying the remote address, port, timeouts and thread count
 * onto each new connector before that connector is initialized. Setters must therefore run before
 * createInstance; later changes do not reach an existing connector.
 */
package org.belverex.hccp.platform.service;

class FtpProxyConnectorFactory extends AbstractBufferedProcessor<FtpProxyConnector> {
	/**
	 * Replaces the connector's own default of 2 threads; the timeouts below likewise replace the
	 * connector defaults.
	 */
	private int ioThreads = 1;

	private String remoteAddress;

	private int remotePort;

	private int connectTimeout = 10;

	private int readTimeout = 300;

	private int writeTimeout = 300;

	public final void setIoThread(int ioThreads) {
		this.ioThreads = ioThreads;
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
		return FtpProxyConnector.class;
	}


	@Override
	protected final FtpProxyConnector createInstance() throws Exception {
		FtpProxyConnector connector = new FtpProxyConnector();
		applyConnectorName(connector);
		return connector;
	}

	/**
	 * Copies every setting and calls super.applyConnectorName before initialize, so the event loop
	 * group is sized from the configured thread count.
	 */
	@Override
	final void applyConnectorName(FtpProxyConnector connector) {
		connector.setName(getConnectorName());
		connector.setIoThread(ioThreads);
		connector.setAddress(remoteAddress);
		connector.setPort(remotePort);
		connector.setConnectTimeout(connectTimeout);
		connector.setReadTimeout(readTimeout);
		connector.setWriteTimeout(writeTimeout);

		super.applyConnectorName(connector);
		connector.initialize();
	}
}
