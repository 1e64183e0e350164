/*
 * Sends a ProxiedFtpMessage to one fixed proxy address as a text request and reads back a 4-byte
 * result code. Each Disruptor work event opens its own Netty connection on the shared event loop
 * group, with a pipeline built around the event's ConnectorContextImpl. Once connected, the
 * request is written with a 2-byte length prefix. The first 4-byte reply frame becomes the
 * message's result code, is delivered to the context, and the channel is closed. Connect, send and
 * receive failures go to the context's handleException.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.WorkHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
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
import io.netty.handler.codec.FixedLengthFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutException;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.net.InetSocketAddress;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.PlatformException;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.ctx.ConnectorConnectException;
import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.ctx.ConnectorReceiveException;
import org.belverex.hccp.platform.common.ctx.ConnectorSendException;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.ProxiedFtpMessage;

class FtpProxyConnector extends DisruptorConnectorService {
	String address;
	int port;
	/**
	 * Seconds; used when the context gives no positive connect timeout.
	 */
	int connectTimeout = 10;
	/**
	 * Default read and write timeouts in seconds, used when the context's own value is zero or
	 * less.
	 */
	private int readTimeout = 300;
	private int writeTimeout = 300;
	/**
	 * Read only by initialize, so it must be set before that call.
	 */
	private int ioThreads = 2;
	EventLoopGroup eventLoopGroup = null;


	final void setAddress(String address) {
		this.address = address;
	}


	final void setPort(int port) {
		this.port = port;
	}


	final void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}


	final void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}


	final void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}


	final void setIoThread(int ioThreads) {
		this.ioThreads = ioThreads;
	}


	@Override
	protected final void initialize() {
		// Threads are named NTC-NC- plus the connector name and a dash, e.g. NTC-NC-ftp- for a
		// connector named ftp.
		this.eventLoopGroup = new NioEventLoopGroup(ioThreads, new ThreadCreator().setThreadNamePrefix(String.format("NTC-NC-%s-", getName())));
		super.initialize();
	}


	/**
	 * Only ConnectorContextImpl is supported. Inbound bytes pass first, readTimeout, result, then
	 * ResultReadHandler; a channel write passes ResultReadHandler, length, writeTimeout, then
	 * first.
	 */
	final void configurePipeline(SocketChannel channel, final ConnectorContext context) throws Exception {

		if (context instanceof ConnectorContextImpl)
		{
			ConnectorContextImpl impl = (ConnectorContextImpl) context;
			ChannelPipeline pipeline = channel.pipeline();

			pipeline.addLast("first", new ExceptionForwardingHandler(impl) );
			// A positive per-context timeout wins; a send timeout of 0 falls back to writeTimeout,
			// 300 seconds by default.
			pipeline.addLast("writeTimeout", new WriteTimeoutHandler( impl.getSendTimeoutSeconds() > 0 ? impl.getSendTimeoutSeconds() : writeTimeout));
			pipeline.addLast("readTimeout", new ReadTimeoutHandler(  impl.getReceiveTimeoutSeconds() > 0 ? impl.getReceiveTimeoutSeconds() : readTimeout));
			// The 2-byte prefix limits a request to 65535 bytes, and Netty fails a longer write;
			// replies are split into 4-byte frames by the next handler.
			pipeline.addLast( "length", new LengthFieldPrepender(2));
			pipeline.addLast( "result", new FixedLengthFrameDecoder(4) );
			pipeline.addLast( new ResultReadHandler(impl));
		} else {
			throw new ServiceException( "Unsupported ConnectorContext : " + context.getClass().getName());
		}
	}

	/**
	 * At the pipeline head it marks the receiving phase as soon as any raw bytes arrive, before
	 * decoding, and it sees exceptions the channel raises itself.
	 */
	final class ExceptionForwardingHandler extends ChannelDuplexHandler {
		private ConnectorContextImpl session;

		ExceptionForwardingHandler(ConnectorContextImpl session) {
			this.session = session;
		}

		public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			session.enterReceivingPhase();
			ctx.fireChannelRead(msg);
		}

		/**
		 * Timeouts keep their own kind; other causes are classed by phase, sending checked before
		 * receiving, and passed through unwrapped when neither is set. The cause is not forwarded
		 * further.
		 */
		public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			ctx.channel().close();

			if (cause instanceof ReadTimeoutException) {
				session.handleException(new ConnectorReceiveException(cause.getMessage(), cause));
			} else if (cause instanceof WriteTimeoutException) {
				session.handleException(new ConnectorSendException(cause.getMessage(), cause));
			} else {
				if(session.isSending()){
					session.handleException(new ConnectorSendException(cause.getMessage(), cause));
				}else if(session.isReceiving()){
					session.handleException(new ConnectorReceiveException(cause.getMessage(), cause));
				}else{
					session.handleException(cause);
				}
			}
		}
	}

	/**
	 * Tail handler, so it sees every write first and each decoded reply frame; its exceptionCaught
	 * maps causes the same way as ExceptionForwardingHandler.
	 */
	final class ResultReadHandler extends ChannelDuplexHandler {
		private ConnectorContextImpl session;

		ResultReadHandler(ConnectorContextImpl session) {
			this.session = session;
		}


		public final void channelRead(ChannelHandlerContext ctx, final Object msg) throws Exception {


			if (msg instanceof ByteBuf) {
				ProxiedFtpMessage pfm = (ProxiedFtpMessage) session.takeOutboundPayload();
				// A frame is exactly 4 bytes, so readInt consumes it all; the buffer is released
				// here since it is not passed on.
				int rc = ((ByteBuf) msg).readInt();
				((ByteBuf) msg).release();

				PLOG.dev.debug(new StringBuilder("received result code {}").append(rc).toString());

				pfm.setResultCode(rc);

				session.deliverInbound(pfm);
				// One request and one result per connection: the channel closes right after
				// delivery.
				ctx.channel().close();
			} else {
				ctx.fireChannelRead(msg);
			}
		}


		public final void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
			// Marked before the write moves on, so a failure while prefixing or writing is
			// reported as a send error.
			session.enterSendingPhase();
			super.write(ctx, msg, promise);
		}


		public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			ctx.channel().close();

			if (cause instanceof ReadTimeoutException) {
				session.handleException(new ConnectorReceiveException(cause.getMessage(), cause));
			} else if (cause instanceof WriteTimeoutException) {
				session.handleException(new ConnectorSendException(cause.getMessage(), cause));
			} else {
				if(session.isSending()){
					session.handleException(new ConnectorSendException(cause.getMessage(), cause));
				}else if(session.isReceiving()){
					session.handleException(new ConnectorReceiveException(cause.getMessage(), cause));
				}else{
					session.handleException(cause);
				}
			}
		}

	}


	/**
	 * Runs on a Disruptor worker and returns once the connect is started; the write and any
	 * connect failure are handled later on the event loop.
	 */
	@Override
	final WorkHandler<ContextHolder> createWorkHandler() {
		return new WorkHandler<ContextHolder>() {
			public final void onEvent(ContextHolder event) throws Exception {
				final ConnectorContextImpl context = event.getContext();
				final Message message = context.takeOutboundPayload();

				if (message instanceof ProxiedFtpMessage) {

					try {

						Bootstrap bootstrap = (new Bootstrap());
						bootstrap =	bootstrap.channel(NioSocketChannel.class)
								.handler(new ChannelInitializer<SocketChannel>() {
									@Override
									protected void initChannel(SocketChannel channel) throws Exception {
										configurePipeline(channel,context);
									}
								});
						bootstrap.group(eventLoopGroup);

						// E.g. a context timeout of 5 gives 5000 ms; 0 falls back to
						// connectTimeout, 10 seconds or 10000 ms by default.
						if (context.getConnectTimeoutInSeconds() > 0) {
							bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, context.getConnectTimeoutInSeconds() * 1000);
						} else {
							bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout * 1000);
						}

						ChannelFuture cf = bootstrap.connect(new InetSocketAddress(address, port));
						cf.addListener(new ChannelFutureListener() {
							public final void operationComplete( ChannelFuture f ) throws Exception {
								if(f.isSuccess()) {
									ProxiedFtpMessage ftpMessage = (ProxiedFtpMessage) message;
									StringBuilder builder = new StringBuilder();

									// wire format: method|src|dst
									builder.append(ftpMessage.getMethod());
									builder.append('|');
									builder.append(ftpMessage.getSrc());
									builder.append('|');
									builder.append(ftpMessage.getDst());
									String data = builder.toString();

									PLOG.dev.debug( "sending ftp message to {}:{} with data[{}]", address, port, data );

									// E.g. method m, src a, dst b gives m|a|b, written as 5 UTF-8
									// bytes behind a 2-byte length of 5.
									ByteBuf buf = Unpooled.wrappedBuffer( data.getBytes("UTF-8" ) );

									f.channel().writeAndFlush( buf );
								} else {
									ConnectorConnectException cex;

									// A failed connect may carry no cause; a fixed message is used
									// then.
									if (f.cause() != null) {
										cex = new ConnectorConnectException(f.cause().getMessage(), f.cause());
									} else {
										cex = new ConnectorConnectException("连接失败");
									}

									context.handleException(cex);
								}
							}
						});


					} catch (Throwable t) {
						throw t;
					}

				} else {
					// Other payload types are reported as PlatformException naming the class, and
					// no connection is opened.
					context.handleException(new PlatformException( new StringBuilder( "Unsupported Message Type:")
							.append(message.getClass().getName()).toString()));
				}
			}
		};
	}
}
