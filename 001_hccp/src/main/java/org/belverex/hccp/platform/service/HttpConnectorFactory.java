/*
 * Creates NioHttpPrimaryConnector instances from its settings and lets the remote endpoint change
 * at runtime through dynamic configuration. createInstance builds a connector, copies every
 * setting into it, initializes it and records it as the current instance. refreshConfiguration
 * then pushes a new address and port to that instance and marks it configured, while
 * invalidateConfiguration clears the flag. currentInstance holds a single reference, so only the
 * most recently created connector receives these updates.
 */
package org.belverex.hccp.platform.service;

import java.util.concurrent.atomic.AtomicReference;

import org.belverex.hccp.configuration.ConfigurationInstance;
import org.belverex.hccp.configuration.ConfigurationMeta;
import org.belverex.hccp.configuration.DynamicConfigurable;
import org.belverex.hccp.configuration.DynamicConfigurationSupport;
import org.belverex.hccp.configuration.platform.service.HttpConnector;
import org.belverex.hccp.platform.common.msg.HttpPrimaryResponseParser;

class HttpConnectorFactory extends AbstractBufferedProcessor<NioHttpPrimaryConnector>
		implements DynamicConfigurable {

	/**
	 * These defaults only seed the working fields below when the factory is constructed; changing
	 * them afterwards has no effect.
	 */
	private int defaultIoThread = 1;
	private int defaultConnectTimeout = 10;
	private int defaultReadTimeout = 30;
	private int defaultWriteTimeout = 30;

	private int ioThread = this.defaultIoThread;
	private String remoteAddress;
	private int remotePort;
	private int connectTimeout = this.defaultConnectTimeout;
	private int readTimeout = this.defaultReadTimeout;
	private int writeTimeout = this.defaultWriteTimeout;
	private NioTcpConnectorChannelInitializer tcpChannelInitializer = null;
	private HttpPrimaryResponseParser defaultResponseParser = new QueryStringResponseParser();
	private HttpPrimaryResponseParser responseParser;
	/**
	 * Passed unchanged to each connector; the default 1048576 equals 1024 * 1024.
	 */
	private int maxResponseDataSize = 1048576;

	/**
	 * Set by refreshConfiguration and copied into each new connector, so a connector created after
	 * a refresh starts out configured.
	 */
	private boolean configured = false;

	private DynamicConfigurationSupport configurationSupport = new DynamicConfigurationSupport(
			HttpConnector.class);

	private AtomicReference<NioHttpPrimaryConnector> currentInstance = new AtomicReference<NioHttpPrimaryConnector>();

	public final void setTcpChannelInitializer(
			NioTcpConnectorChannelInitializer tcpChannelInitializer) {
		this.tcpChannelInitializer = tcpChannelInitializer;
	}

	public final void setIoThread(int ioThread) {
		this.ioThread = ioThread;
	}

	public final void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public final void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public final void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public final void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public final void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}

	public final void setHttpPrimaryResponseParser(HttpPrimaryResponseParser responseParser) {
		this.responseParser = responseParser;
	}

	public final void setMaxResponseDataSize(int maxResponseDataSize) {
		this.maxResponseDataSize = maxResponseDataSize;
	}

	public final Class<?> getObjectType() {
		return NioHttpPrimaryConnector.class;
	}

	@Override
	protected final NioHttpPrimaryConnector createInstance() throws Exception {
		NioHttpPrimaryConnector c = new NioHttpPrimaryConnector();
		applyConnectorName(c);
		// Recorded only after setup, so later refreshes and invalidations reach this connector;
		// any earlier instance stops receiving them.
		currentInstance.set(c);
		return c;
	}

	@Override
	final void applyConnectorName(NioHttpPrimaryConnector c) {
		c.setName(getConnectorName());
		c.setIoThread(ioThread);
		c.setRemoteAddress(remoteAddress);
		c.setRemotePort(remotePort);
		c.setConnectTimeout(connectTimeout);
		c.setReadTimeout(readTimeout);
		c.setWriteTimeout(writeTimeout);
		c.setChannelInitializer(tcpChannelInitializer);
		// An explicitly set parser wins; otherwise the single QueryStringResponseParser created
		// with the factory is shared by every connector.
		if (this.responseParser != null) {
			c.setResponseParser(this.responseParser);
		} else {
			c.setResponseParser(this.defaultResponseParser);
		}
		c.setMaxResponseDataSize(maxResponseDataSize);
		// The base settings are applied after the connector-specific ones, then the configured
		// flag, and initialize runs last, once every value is in place.
		super.applyConnectorName(c);
		c.setConfigured(configured);
		c.initialize();
	}

	public final void setConfigurationPath(String configurationPath) {
		this.configurationSupport.setConfigurationPath(configurationPath);

	}

	public final void setConfigurationCode(String configurationCode) {
		this.configurationSupport.setConfigurationCode(configurationCode);
	}

	@Override
	public final ConfigurationMeta getConfigurationMeta() {
		return this.configurationSupport.getConfigurationMeta();
	}

	@Override
	public final void refreshConfiguration(ConfigurationInstance configurationInstance) {
		// Configurations of any other type are ignored. Only address and port are taken from the
		// new configuration; timeouts and other settings keep their values. Both the factory
		// fields, used by future connectors, and the live connector are updated.
		if (configurationInstance instanceof HttpConnector) {
			HttpConnector newConfig = (HttpConnector) configurationInstance;
			String na = newConfig.getRemoteAddress();
			int rp = newConfig.getRemotePort();
			this.remoteAddress = na;
			this.remotePort = rp;
			this.configured = true;
			NioHttpPrimaryConnector c = this.currentInstance.get();
			if (c != null) {
				c.setRemoteAndConfigured(na, rp, true);
			}
		}
	}

	@Override
	public final void invalidateConfiguration() {
		// Only the live connector is marked unconfigured. The factory's configured flag stays
		// true, so connectors created later still start configured.
		NioHttpPrimaryConnector c = this.currentInstance.get();
		if (c != null) {
			c.setConfigured(false);
		}
	}

}
