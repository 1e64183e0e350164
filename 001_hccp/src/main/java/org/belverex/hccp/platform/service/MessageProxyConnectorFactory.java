/*
 * Validates the proxy address and port, then builds and initializes a MessageProxyConnector with
 * the configured name, message factory, thread count and timeouts. Settings are copied at
 * creation, so later setter calls do not reach an existing connector.
 */
package org.belverex.hccp.platform.service;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.msg.ByteMessageFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

class MessageProxyConnectorFactory extends AbstractBufferedProcessor<MessageProxyConnector> implements ApplicationContextAware {

	private String address;
	private int port;
	private ByteMessageFactory messageFactory;
	private int ioThreads = 1;
	/**
	 * Seconds; these 60-second defaults differ from FtpProxyConnectorFactory's 300.
	 */
	private int readTimeout = 60;
	private int writeTimeout = 60;
	private ApplicationContext applicationContext;


	public final void setAddress(String address) {
		this.address = address;
	}


	public final void setPort(int port) {
		this.port = port;
	}


	public final void setIoThread(int ioThreads) {
		this.ioThreads = ioThreads;
	}


	public final void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}


	public final void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}


	public final void setMessageFactory(ByteMessageFactory messageFactory) {
		this.messageFactory = messageFactory;
	}


	// the application context is not used
	public final void setApplicationContext(ApplicationContext applicationContext) {
	}


	public final Class<?> getObjectType() {
		return MessageProxyConnector.class;
	}


	@Override
	protected final MessageProxyConnector createInstance() throws Exception {

		// trimToNull makes a null, empty or all-space address fail alike; e.g. address "  " with
		// port 8080 throws, as does any address with port 0, and nothing is built.
		if (StringUtils.trimToNull(this.address) == null || this.port == 0) {
			throw new ServiceException( new StringBuilder("Bad address/port of Proxy Server").append(getConnectorName()).toString());
		}

		MessageProxyConnector connector = new MessageProxyConnector();
		connector.setName(getConnectorName());
		connector.setMessageFactory(messageFactory);
		connector.setIoThread(ioThreads);
		connector.setAddress(address);
		connector.setPort(port);
		connector.setReadTimeout(readTimeout);
		connector.setWriteTimeout(writeTimeout);

		// Setters run before initialize because initialize builds the shared decoder and encoder
		// from the message factory and sizes the event loop group from the thread count.
		super.applyConnectorName(connector);
		connector.initialize();
		return connector;
	}
}
