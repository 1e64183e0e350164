/*
 * Sends each event's outbound payload over a fresh TCP connection built with Netty and delivers
 * the reply or an error back to the event's connector context. The work handler connects with a
 * per-context or default timeout and, on success, writes the payload. The installed pipeline
 * tracks whether the exchange is sending or receiving, so failures are reported as send or receive
 * exceptions. The channel is closed after the first decoded Message, after the write when no
 * response is wanted, or on an exception. initialize must run first, since it creates the shared
 * event loop group.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.WorkHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutException;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.net.InetSocketAddress;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.ctx.ConnectorConnectException;
import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.ctx.ConnectorReceiveException;
import org.belverex.hccp.platform.common.ctx.ConnectorSendException;
import org.belverex.hccp.platform.common.msg.Message;

class NioTcpConnector extends DisruptorConnectorService {
	private NioTcpConnectorChannelInitializer tcpChannelInitializer;
	
	// remote ip address
	String remoteAddress;

	// tcp port
	int remotePort;

	// timeout to connect remote
	int connectTimeoutSeconds = 10;

	// timeout to read message
	private int readTimeoutSeconds = 30;

	// timeout to write message
	private int writeTimeoutSeconds = 30;

	/**
	 * Size of the event loop group created in initialize; the connections of every event share
	 * these threads.
	 */
	private int ioThreads = 2;

	EventLoopGroup eventLoopGroup = null;

	final NioTcpConnectorChannelInitializer getTcpChannelInitializer() {
		return tcpChannelInitializer;
	}

	final void setTcpChannelInitializer(
			NioTcpConnectorChannelInitializer tcpChannelInitializer) {
		this.tcpChannelInitializer = tcpChannelInitializer;
	}

	final void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	final void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	final void setConnectTimeout(int connectTimeoutSeconds) {
		this.connectTimeoutSeconds = connectTimeoutSeconds;
	}

	final void setReadTimeout(int readTimeoutSeconds) {
		this.readTimeoutSeconds = readTimeoutSeconds;
	}

	final void setWriteTimeout(int writeTimeoutSeconds) {
		this.writeTimeoutSeconds = writeTimeoutSeconds;
	}

	final void setIoThreads(int ioThreads) {
		this.ioThreads = ioThreads;
	}

	/**
	 * Builds the event loop group before the base initialization. Its threads are named NTC-NC-
	 * followed by getName().
	 */
	@Override
	protected final void initialize() {
		this.eventLoopGroup = new NioEventLoopGroup(ioThreads,
				new ThreadCreator()
						.setThreadNamePrefix(String.format("NTC-NC-%s-", getName())));
		super.initialize();
	}

	/**
	 * Pipeline order is ReadErrorHandler, the write and read timeouts, whatever the channel
	 * initializer adds, and ResponseHandler last. A context timeout above zero overrides the
	 * connector default; zero or less falls back. For example, a receive timeout of 0 with default
	 * settings gives a 30 second ReadTimeoutHandler.
	 */
	final void configurePipeline(SocketChannel channel, ConnectorContext connectorContext)
			throws Exception {
		if (connectorContext instanceof ConnectorContextImpl) {
			ConnectorContextImpl ctx = (ConnectorContextImpl) connectorContext;
			ChannelPipeline pipeline = channel.pipeline();
			NioTcpConnectorChannelInitializer channelInitializer = getTcpChannelInitializer();
			pipeline.addLast("first", new ReadErrorHandler(ctx));
			pipeline.addLast("writeTimeout",
					new WriteTimeoutHandler(ctx.getSendTimeoutSeconds() > 0 ? ctx
							.getSendTimeoutSeconds() : this.writeTimeoutSeconds));
			pipeline.addLast("readTimeout",
					new ReadTimeoutHandler(ctx.getReceiveTimeoutSeconds() > 0 ? ctx
							.getReceiveTimeoutSeconds() : this.readTimeoutSeconds));
			// Because addLast is called before and after it, the handlers added by the initializer
			// land between the timeout handlers and ResponseHandler.
			channelInitializer.initChannel(channel);
			pipeline.addLast(new ResponseHandler(ctx));
		} else {
			throw new ServiceException("Unsupported ConnectorContext : "
					+ connectorContext.getClass().getName());
		}
	}

	/**
	 * Sits at the head of the pipeline, so any raw read marks the context as receiving before
	 * later handlers run.
	 */
	final class ReadErrorHandler extends ChannelDuplexHandler {
		private NioTcpConnector owner;
		private ConnectorContextImpl context;

		ReadErrorHandler(ConnectorContextImpl context) {
			this.context = context;
		}

		@Override
	    public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			this.context.enterReceivingPhase();
			ctx.fireChannelRead(msg);
	    }

		@Override
		public final void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
			// The channel is closed first whatever the error. Timeout exceptions map directly to
			// receive or send errors, and other errors are classed by the current phase. In the
			// idle phase the original throwable is passed on unwrapped.
			ctx.channel().close();
			if (e instanceof ReadTimeoutException) {
				this.context.handleException(new ConnectorReceiveException(e.getMessage(), e));
				return;
			}else if(e instanceof WriteTimeoutException) {
				this.context.handleException(new ConnectorSendException(e.getMessage(), e));
				return;
			}else{
				if(this.context.isSending()) {
					this.context.handleException(new ConnectorSendException(e.getMessage(), e));
					return;
				}else if(this.context.isReceiving()) {
					this.context.handleException(new ConnectorReceiveException(e.getMessage(), e));
					return;
				}
			}
			this.context.handleException(e);
		}
	}

	/**
	 * Last handler in the pipeline. Because channel writes start at the tail, the payload written
	 * in the work handler passes through its write method first and switches the context to
	 * sending.
	 */
	final class ResponseHandler extends ChannelDuplexHandler {
		private NioTcpConnector owner;
		private ConnectorContextImpl context;

		ResponseHandler(ConnectorContextImpl context) {
			this.context = context;
		}

		public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			// Only the first decoded Message is delivered, since the channel is closed right
			// after; other objects are passed on.
			if (msg instanceof Message) {
				PLOG.normal.debug("TRACE_SESSION NioTcpConnector.readMessage:"
						+ ConnectorContextHolder.transactionNameOf(this.context));
				this.context.deliverInbound((Message) msg);
				ctx.channel().close();
				return;
			} else {
				ctx.fireChannelRead(msg);
			}
		}

		@Override
		public final void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise)
				throws Exception {
			this.context.enterSendingPhase();
			super.write(ctx, msg, promise);
		}

		@Override
		public final void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
			// Exceptions fired by handlers after ReadErrorHandler, such as the timeout handlers,
			// can arrive here and are mapped the same way.
			ctx.channel().close();
			if (e instanceof ReadTimeoutException) {
				this.context.handleException(new ConnectorReceiveException(e.getMessage(), e));
				return;
			}else if(e instanceof WriteTimeoutException) {
				this.context.handleException(new ConnectorSendException(e.getMessage(), e));
				return;
			}else{
				if(this.context.isSending()) {
					this.context.handleException(new ConnectorSendException(e.getMessage(), e));
					return;
				}else if(this.context.isReceiving()) {
					this.context.handleException(new ConnectorReceiveException(e.getMessage(), e));
					return;
				}
			}
			
			this.context.handleException(e);
		}

	}

	@Override
	final WorkHandler<ContextHolder> createWorkHandler() {
		return new WorkHandler<ContextHolder>() {
			@Override
			public final void onEvent(final ContextHolder contextHolder) throws Exception {
				// The payload is taken once per event, before connecting, and captured for the
				// connect listener below.
				final ConnectorContextImpl connectorContext = contextHolder.getContext();
				final Object outboundPayload = connectorContext.takeOutboundPayload();
				// Each event gets a new Bootstrap and channel; only the event loop group is
				// shared.
				final Bootstrap b = new Bootstrap();
				final NioTcpConnector owner = NioTcpConnector.this;
				b.channel(NioSocketChannel.class)
						.handler(new ChannelInitializer<SocketChannel>() {
							@Override
							protected void initChannel(SocketChannel channel) throws Exception {
								configurePipeline(channel, connectorContext);
							}
						}).group(NioTcpConnector.this.eventLoopGroup);
				// A context connect timeout in seconds wins when above zero; otherwise the
				// connector default applies. Netty expects milliseconds, so 10 seconds becomes
				// 10000.
				if (connectorContext.getConnectTimeoutInSeconds() > 0) {
					b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS,
							connectorContext.getConnectTimeoutInSeconds() * 1000);
				} else {
					b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, owner.connectTimeoutSeconds * 1000);
				}
				// connect returns at once and the outcome is handled in the listener, so onEvent
				// does not wait for the exchange to finish.
				final ChannelFuture f = b.connect(new InetSocketAddress(owner.remoteAddress, owner.remotePort));
				f.addListener(new ChannelFutureListener() {
					@Override
					public final void operationComplete(final ChannelFuture future)
							throws Exception {
						if (future.isSuccess()) {
							ChannelFuture sendFuture = future.channel()
									.writeAndFlush(outboundPayload);
							// When no response is wanted, completion of the write, successful or
							// not, delivers a null Message and closes the channel. Otherwise the
							// channel stays open until ResponseHandler or an exception closes it.
							if (!connectorContext.isAcquireResponse()) {
								sendFuture.addListener(new ChannelFutureListener() {

									@Override
									public void operationComplete(ChannelFuture arg0) throws Exception {
										connectorContext.deliverInbound((Message)null);
										arg0.channel().close();
									}
								});
							}
						} else {
							// A failed connect is reported as ConnectorConnectException. It keeps
							// the cause's message when there is a cause and uses a fixed message
							// otherwise.
							ConnectorConnectException cce;
							if (future.cause() != null) {
								cce = new ConnectorConnectException(future.cause().getMessage(),
										future.cause());
							} else {
								cce = new ConnectorConnectException("连接失败");
							}
							connectorContext.handleException(cce);
						}
					}
				});
			}
		};
	}
}
