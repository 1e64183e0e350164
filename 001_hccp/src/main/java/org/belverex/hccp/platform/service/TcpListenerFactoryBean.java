/*
 * Spring factory bean that produces a ListenerBase. createInstance clamps the thread counts into
 * range; ListenerCreator then wraps the autowired service in a TcpListener named after its service
 * id and attaches a NettyTcpListener that shares the TcpListener's settings as its run flag.
 * Setters must run before createInstance.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.ByteMessageFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.w3c.dom.Element;

class TcpListenerFactoryBean extends AbstractFactoryBean<ListenerBase> {

	private String listeningAddress = null;

	private int listeningPort = 0;

	private int listeningThreadCount = 1;

	private int ioThreadCount = 2;

	private static final int MAX_LISTENING_THREADS = 16;

	private static final int MAX_IO_THREADS = 256;

	/**
	 * Injected by type from the application context and used both for the listener name and for
	 * request handling.
	 */
	@Autowired
	AbstractService service;

	private ByteMessageFactory messageFactory;

	public final void setMessageFactory(ByteMessageFactory messageFactory) {
		this.messageFactory = messageFactory;
	}

	public final void setListeningAddress(String listeningAddress) {
		this.listeningAddress = listeningAddress;
	}

	public final void setListeningPort(int listeningPort) {
		this.listeningPort = listeningPort;
	}

	public final void setListeningThreadCount(int listeningThreadCount) {
		this.listeningThreadCount = listeningThreadCount;
	}

	public final void setIoThreadCount(int ioThreadCount) {
		this.ioThreadCount = ioThreadCount;
	}

	@Override
	public final Class<?> getObjectType() {
		return ListenerBase.class;
	}

	@Override
	protected final ListenerBase createInstance() throws Exception {
		// The clamped values are written back to the fields: listeningThreadCount 0 becomes 1 and
		// 20 becomes 16; ioThreadCount -5 becomes 1 and 300 becomes 256.
		if (this.listeningThreadCount <= 0) {
			this.listeningThreadCount = 1;
		}
		if (this.listeningThreadCount > MAX_LISTENING_THREADS) {
			this.listeningThreadCount = MAX_LISTENING_THREADS;
		}
		if (this.ioThreadCount <= 0) {
			this.ioThreadCount = 1;
		}
		if (this.ioThreadCount > MAX_IO_THREADS) {
			this.ioThreadCount = MAX_IO_THREADS;
		}
		return new ListenerCreator().createListener(this.listeningAddress, this.listeningPort,
				this.listeningThreadCount, this.ioThreadCount, this.service, this.messageFactory);
	}

	class ListenerCreator {

		private ListenerCreator() {
		}

		final ListenerBase createListener(String listeningAddress, int listeningPort, int listeningThreadCount,
				int ioThreadCount, AbstractService service, ByteMessageFactory messageFactory) {
			TcpListener tcpListener = new TcpListener(service.getServiceId(), listeningAddress, listeningPort);
			// Example: service id "order" yields the listener name order-SPL.
			tcpListener.setName(String.format("%s-SPL", service.getServiceId()));
			tcpListener.setVersion("PROXIED");
			tcpListener.setDescription("Proxied Tcp Listener");
			// 构建一个listener
			NettyTcpListener nettyTcpListener = new NettyTcpListener(listeningAddress, listeningPort,
					listeningThreadCount, ioThreadCount, service, messageFactory, tcpListener.getSettings());
			// The TcpListener holds the Netty server as its task, and its settings object is the
			// run flag given to every connection's status handler.
			tcpListener.setTask(nettyTcpListener);
			return tcpListener;
		}

		static void copyAttribute(BeanDefinitionBuilder builder, final Element element, final String propertyName,
				final String attributeName) {
			// Adds the property only when the attribute is present, so an absent attribute keeps
			// the bean's default instead of an empty string.
			if (element.hasAttribute(attributeName)) {
				builder.addPropertyValue(propertyName, element.getAttribute(attributeName));
			}
		}
	}
}
