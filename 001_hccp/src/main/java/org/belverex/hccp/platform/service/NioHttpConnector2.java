/*
 * Sends each queued outbound PlatformMessage as one HTTP request over a new Netty connection and
 * stores the converted response on the same ConnectorSession. The ring-buffer work handler has the
 * message factory build the request, opens a channel on the shared event loop group, and writes
 * the request once the connect succeeds. The pipeline from configurePipeline marks the session's
 * sending phase on write and its receiving phase on the first inbound read. It aggregates the
 * response, converts it back through the factory, and closes the channel. Failures reach the
 * session as connect, send or receive exceptions, chosen by timeout type or by the session phase.
 * Setters must run before initialize(), which creates the event loop group that every connection
 * uses.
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
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutException;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.ctx.ConnectorConnectException;
import org.belverex.hccp.platform.common.ctx.ConnectorReceiveException;
import org.belverex.hccp.platform.common.ctx.ConnectorSendException;
import org.belverex.hccp.platform.common.msg.HttpMessageFactoryWithPlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

/***
 * netty实现
 */
final class NioHttpConnector2 extends AbstractRingBufferConnector {

	/**
	 * Optional hook for extra handlers; when null, configurePipeline adds only the HTTP codec, the
	 * aggregator and the built-in handlers.
	 */
	private ServiceConnectorNioTcpChannelInitializer tcpChannelInitializer = null;
	String remoteAddress;
	int remotePort;
	/**
	 * Fallback connect timeout in seconds, used only when the session gives none; 10 becomes 10000
	 * ms for CONNECT_TIMEOUT_MILLIS.
	 */
	int connectTimeout = 10;

	/**
	 * Fallback read and write timeouts in seconds, used when the session's own values are zero or
	 * negative.
	 */
	private int readTimeout = 30;
	private int writeTimeout = 30;

	/**
	 * Number of event loop threads; it only takes effect if set before initialize().
	 */
	private int ioThread = 2;
	
	/**
	 * Shared by every connection this connector opens; null until initialize() runs.
	 */
	EventLoopGroup eventLoopGroup = null;

	/**
	 * Converts outbound messages into requests and responses back into messages; onEvent and
	 * HttpResponseHandler call it without a null check, so it must be set.
	 */
	HttpMessageFactoryWithPlatformMessage messageFactory = null;

	/*
	 * 响应body数据保存，默认1MB
	 */
	private int maxResponseDataSize = 1024 * 1024;

	final ServiceConnectorNioTcpChannelInitializer getTcpChannelInitializer() {
		return this.tcpChannelInitializer;
	}

	final void setTcpChannelInitializer(ServiceConnectorNioTcpChannelInitializer a1) {
		this.tcpChannelInitializer = a1;
	}

	final void setRemoteAddress(String b1) {
		this.remoteAddress = b1;
	}

	final void setRemotePort(int c) {
		this.remotePort = c;
	}

	final void setConnectTimeout(int d) {
		this.connectTimeout = d;
	}

	final void setReadTimeout(int e1) {
		this.readTimeout = e1;
	}

	final void setWriteTimeout(int f) {
		this.writeTimeout = f;
	}

	final void setIoThread(int g) {
		this.ioThread = g;
	}

	/**
	 * Byte limit handed to HttpObjectAggregator for one response; the default is 1024 * 1024 =
	 * 1048576 bytes.
	 */
	final void setMaxResponseDataSize(int maxResponseDataSize) {
		this.maxResponseDataSize = maxResponseDataSize;
	}

	final void setMessageFactory(HttpMessageFactoryWithPlatformMessage i) {
		this.messageFactory = i;
	}

	/**
	 * Builds the event loop group from ioThread, with threads named by a prefix built from the
	 * endpoint, before the base initialization runs.
	 */
	@Override
	protected final void initialize() {
		this.eventLoopGroup = new NioEventLoopGroup(this.ioThread,
				new ThreadCreator().setThreadNamePrefix(String.format("NTC-NC-%s-", this.getEndpoint())));
		super.initialize();
	}

	/**
	 * Inbound data passes through the phase and exception handler, the two timeout handlers, the
	 * codec, the aggregator, any custom handlers and finally HttpResponseHandler. Each timeout
	 * uses the session value if it is positive, else the connector default; for example, a session
	 * send timeout of 0 gives a write timeout of 30 seconds.
	 */
	final void configurePipeline(SocketChannel channel, ConnectorSession session) throws Exception {
		ChannelPipeline pipeline = channel.pipeline();
		ServiceConnectorNioTcpChannelInitializer initializer = this.getTcpChannelInitializer();

		// Sits at the head, so it sees raw bytes before decoding and catches exceptions raised at
		// the socket end of the pipeline.
		pipeline.addLast("first", new HttpTimeoutHandler(session));

		pipeline.addLast("writeTimeout", new WriteTimeoutHandler(
				session.getSendTimeoutSeconds() > 0 ? session.getSendTimeoutSeconds() : this.writeTimeout));
		pipeline.addLast("readTimeout", new ReadTimeoutHandler(
				session.getReceiveTimeoutSeconds() > 0 ? session.getReceiveTimeoutSeconds() : this.readTimeout));


		// The codec and aggregator turn the response parts into one FullHttpResponse, which is the
		// only type HttpResponseHandler handles.
		pipeline.addLast(new HttpClientCodec());
		pipeline.addLast(new HttpObjectAggregator(this.maxResponseDataSize));

		if (initializer != null)
			initializer.initChannel(channel);

		// Added last, so it is the first handler an outbound write from the channel passes
		// through; that lets write() mark the sending phase before any encoding.
		pipeline.addLast(new HttpResponseHandler(session));
	}

	final class HttpTimeoutHandler extends ChannelDuplexHandler {

		private ConnectorSession session;

		HttpTimeoutHandler(ConnectorSession session) {
			super();
			this.session = session;
		}

		/**
		 * Any inbound data switches the session to the receiving phase, so later errors that are
		 * not timeouts are reported as receive failures.
		 */
		public final void channelRead(ChannelHandlerContext context, Object message) throws Exception {
			this.session.enterReceivingPhase();
			context.fireChannelRead(message);
		}

		public final void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception {
			// The exception is not passed on, so HttpResponseHandler is marked finished here;
			// otherwise the close below would make its channelInactive report a second "connection
			// closed" error.
			HttpResponseHandler responseHandler = context.pipeline().get(HttpResponseHandler.class);
			if (responseHandler != null)
				responseHandler.finished = true;
			context.channel().close();

			// Timeout type decides first, so a read timeout is a receive failure even while the
			// session is still in its sending phase.
			if (cause instanceof ReadTimeoutException) {
				this.session.onExceptionCaught(new ConnectorReceiveException(cause.getMessage(), cause));
				return;
			}
			if (cause instanceof WriteTimeoutException) {
				this.session.onExceptionCaught(new ConnectorSendException(cause.getMessage(), cause));
				return;
			}
			// If neither phase was entered, the raw cause goes to the session unwrapped.
			if (this.session.isSendingPhase()) {

				this.session.onExceptionCaught(new ConnectorSendException(cause.getMessage(), cause));

				return;
			}

			if (this.session.isReceivingPhase()) {
				this.session.onExceptionCaught(new ConnectorReceiveException(cause.getMessage(), cause));
				return;
			}

			this.session.onExceptionCaught(cause);
		}
	}

	/***
	 * 处理请求发出后的响应
	 *
	 */
	final class HttpResponseHandler extends ChannelDuplexHandler {
		private ConnectorSession session;
		/**
		 * Set once a response or an error has been handed to the session, so each connection
		 * reports at most one outcome from this handler.
		 */
		private boolean finished = false;

		/**
		 * A connection that closes before any outcome is reported yields a ClosedChannelException,
		 * classed as a send failure in the sending phase and as a receive failure otherwise.
		 */
		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			if (!this.finished) {
				this.finished = true;
				ClosedChannelException closed = new ClosedChannelException();
				if (this.session.isSendingPhase()) {
					this.session.onExceptionCaught(new ConnectorSendException("connection closed", closed));
				} else {
					this.session.onExceptionCaught(new ConnectorReceiveException("connection closed", closed));
				}
			}
			super.channelInactive(ctx);
		}

		/**
		 * Handles only aggregated responses and forwards anything else. The message is released in
		 * finally because it is consumed here and not passed on. If conversion throws, finished
		 * stays false and Netty routes the exception to this handler's exceptionCaught.
		 */
		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			if (msg instanceof FullHttpResponse) {
				try {
					PLOG.normal.debug("TRACE_SESSION NioHttpConnector.readMessage:"
							+ ConnectorSession.getTraceNo(session));

					FullHttpResponse httpResponse = (FullHttpResponse) msg;
					PlatformMessage response = messageFactory
							.fromResponse(NettyHttpResponseHolder.fromHttpResponse(httpResponse));
					// Set before close() so that the channelInactive which follows does not report
					// an error.
					this.finished = true;
					session.setInboundPayload(response);
					ctx.channel().close();
				} finally {
					ReferenceCountUtil.release(msg);
				}
			} else {
				ctx.fireChannelRead(msg);
			}
		}

		@Override
		public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
			session.enterSendingPhase();
			super.write(ctx, msg, promise);
		}

		HttpResponseHandler(ConnectorSession session) {
			super();

			this.session = session;
		}

		/**
		 * Receives exceptions fired after the head, including those from ReadTimeoutHandler and
		 * WriteTimeoutHandler, and classifies them the same way HttpTimeoutHandler does.
		 */
		@Override
		public final void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception {
			this.finished = true;
			context.channel().close();

			if (cause instanceof ReadTimeoutException) {
				this.session.onExceptionCaught(new ConnectorReceiveException(cause.getMessage(), cause));
				return;
			}
			if (cause instanceof WriteTimeoutException) {
				this.session.onExceptionCaught(new ConnectorSendException(cause.getMessage(), cause));
				return;
			}
			if (this.session.isSendingPhase()) {

				this.session.onExceptionCaught(new ConnectorSendException(cause.getMessage(), cause));

				return;
			}

			if (this.session.isReceivingPhase()) {
				this.session.onExceptionCaught(new ConnectorReceiveException(cause.getMessage(), cause));
				return;
			}

			this.session.onExceptionCaught(cause);
		}

	}

	/**
	 * onEvent does not wait for the exchange to finish: it starts an asynchronous connect and
	 * returns. The result reaches the session later, either through the pipeline handlers or
	 * through the connect listener.
	 */
	@Override
	final WorkHandler<ConnectorHolder> createWorkHandler() {
		return new WorkHandler<ConnectorHolder>() {

			@Override
			public final void onEvent(ConnectorHolder holder) throws Exception {
				final ConnectorSession session = holder.getConnector();

				PlatformMessage outboundPayload = session.getOutboundPayload();

				RingPublisher.putTraceNo(outboundPayload);
				try {

					NettyHttpRequestBuilder builder = new NettyHttpRequestBuilder();

					messageFactory.toRequest(outboundPayload, builder);

					// Host and port set by the message factory take precedence; for example, a
					// request with no host but a valid port 8443 connects to remoteAddress:8443.
					String hostForConnect = builder.hasHost() ? builder.resolveHost() : remoteAddress;
					int portForConnect = builder.hasValidPort() ? builder.resolvePort() : remotePort;

					Bootstrap b = new Bootstrap();
					b.group(eventLoopGroup).channel(NioSocketChannel.class)
							.handler(new ChannelInitializer<SocketChannel>() {

								@Override
								protected void initChannel(SocketChannel channel) throws Exception {
									configurePipeline(channel, session);
								}
							});

					// Seconds are converted to milliseconds; a session value of 0 with the default
					// connectTimeout gives 10 * 1000 = 10000 ms.
					if (session.getConnectTimeoutInSeconds() > 0) {
						b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, session.getConnectTimeoutInSeconds() * 1000);
					} else {
						b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout * 1000);
					}

					// Built before connect so the listener can capture it. On success it is handed
					// to writeAndFlush; on failure it is released here.
					final DefaultFullHttpRequest request = builder.toNettyRequest();

					ChannelFuture f = b.connect(new InetSocketAddress(hostForConnect, portForConnect));
					f.addListener(new ChannelFutureListener() {

						@Override
						public final void operationComplete(ChannelFuture future) throws Exception {
							if (future.isSuccess()) {

								future.channel().writeAndFlush(request);
							} else {
								// Never written, so no handler will release its reference-counted
								// content.
								ReferenceCountUtil.release(request);
								ConnectorConnectException negotiateException = null;
								if (future.cause() != null) {
									negotiateException = new ConnectorConnectException(future.cause().getMessage(),
											future.cause());
								} else {
									negotiateException = new ConnectorConnectException("连接失败");
								}

								session.onExceptionCaught(negotiateException);

							}
						}

					});
				} finally {

				}

			}
		};
	}
}
