/*
 * Each Disruptor work event takes the context's outbound payload, copies the context into a fresh
 * ContextHolder and opens a Netty connection to the configured proxy on a shared event loop group.
 * The pipeline frames and encodes the payload with a shared decoder and encoder pair built in
 * initialize from the message factory. The single reply is handed to the context's deliverInbound
 * and the channel is closed; connect failures and pipeline exceptions go to handleException.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.WorkHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.net.InetSocketAddress;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.ctx.ConnectorConnectException;
import org.belverex.hccp.platform.common.msg.ByteMessageFactory;
import org.belverex.hccp.platform.common.msg.Message;

/**
 * Forwards a Message to a proxy server over a new connection per event, using 4-byte length
 * framing. A reply carrying a status other than success is reported to the context as an error.
 */
class MessageProxyConnector extends DisruptorConnectorService {

	String address = null;
	int port = 0;
	/**
	 * Seconds, passed straight to the timeout handlers; unlike FtpProxyConnector there is no
	 * per-context override.
	 */
	private int readTimeout;
	private int writeTimeout;
	/**
	 * Read only by initialize; set it first.
	 */
	private int ioThreads = 2;
	EventLoopGroup eventLoopGroup = null;
	/**
	 * One decoder and encoder serve every channel and are built in initialize, so
	 * setMessageFactory must be called before initialize.
	 */
	private MessageDecoder2 decoder = null;
	private MessageEncoder encoder = null;
	private ByteMessageFactory messageFactory;


	final void setAddress(String address) {
		this.address = address;
	}


	final void setPort(int port) {
		this.port = port;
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

	final void setMessageFactory(ByteMessageFactory messageFactory) {this.messageFactory = messageFactory;}

	@Override
	protected final ContextHolder createConnectorContextEvent()
	{
		// Returns a new holder on every call, never a shared one.
		return new ContextHolder();
	}


	@Override
	protected final void initialize()
	{
		this.eventLoopGroup = new NioEventLoopGroup(ioThreads, new ThreadCreator().setThreadNamePrefix(String.format("NTC-NC-%s-", getName())));

		this.decoder = new MessageDecoder2();
		this.encoder = new MessageEncoder();
		this.encoder.setMessageFactory(messageFactory);
		this.decoder.setMessageFactory(messageFactory);
		super.initialize();
	}



	/**
	 * Inbound: readTimeout, frame decoder, decoder, ResponseHandler. Outbound from the tail:
	 * encoder, prepender, writeTimeout; ResponseHandler handles only inbound.
	 */
	final void configurePipeline(SocketChannel socketChannel,final ContextHolder event ) throws Exception {
		final ChannelPipeline pipeline = socketChannel.pipeline();
		pipeline.addLast(new WriteTimeoutHandler(writeTimeout));
		pipeline.addLast(new ReadTimeoutHandler(readTimeout));
		// Length field at offset 0, 4 bytes, stripped from the frame: 00 00 00 05 followed by 5
		// bytes yields a 5-byte frame; frames up to Integer.MAX_VALUE bytes are accepted.
		pipeline.addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
		// The 4-byte prefix counts only the body, not itself, matching the decoder above.
		pipeline.addLast(new LengthFieldPrepender(4, 0, false));
		pipeline.addLast(decoder);
		pipeline.addLast(encoder);
		pipeline.addLast(new ResponseHandler(event));

	}

	/**
	 * Bound to the holder passed to configurePipeline; one instance per connection.
	 */
	final class ResponseHandler extends ChannelInboundHandlerAdapter{
		private ContextHolder event;

		ResponseHandler(ContextHolder event) {
			this.event = event;
		}

		@Override
		public final void channelRead( ChannelHandlerContext ctx, Object msg ) throws Exception {
			if (msg instanceof Message) {
				final Message response = (Message) msg;

				// A status other than SVC-00000 throws ServiceException with the status message;
				// a reply whose factory carries no status has none. exceptionCaught then reports it
				// to the context.
				String status = response.getMessageContext().getStatusCode();
				if( status != null && !"SVC-00000".equals( status ) ) {
					throw new ServiceException( response.getMessageContext().getStatusMessage() );
				} else {
					ConnectorContextImpl ctx1 = event.getContext();
					if (ctx1 instanceof ConnectorContextImpl) {

						ConnectorContextImpl session = (ConnectorContextImpl) ctx1;
						PLOG.normal.debug( new StringBuilder("TRACE_SESSION NioTcpConnector.readMessage:").append( ConnectorContextHolder.transactionNameOf( session )).toString() );
						// Success path: the decoded reply is delivered and the channel closed, so
						// each connection carries one request and one reply.
						session.deliverInbound((Message) msg);
						ctx.channel().close();


					} else {
						throw new ServiceException( new StringBuilder("Unsupported ConnectorContext:")
								.append( ctx1.getClass().getName()).toString());
					}
				}
			} else {
				ctx.fireChannelRead(msg);
			}
		}

		@Override
		public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {

			// Closes first, then passes the cause on unwrapped, with no send or receive
			// classification as in FtpProxyConnector.
			ctx.channel().close();

			event.getContext().handleException( cause );

		}

		@Override
		public final void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			// An idle event closes the channel without telling the context; other events go on
			// down the pipeline.
			if (evt instanceof IdleStateEvent) {

				ctx.channel().close();
			} else {
				super.userEventTriggered(ctx, evt);
			}
		}


	}

	@Override
	protected final WorkHandler<ContextHolder> createWorkHandler() {
		return new WorkHandler<ContextHolder>() {
			public final void onEvent(final ContextHolder slot) throws Exception {
				final ConnectorContextImpl context = slot.getContext();
				// The ring buffer reuses its slot once this returns, so the channel keeps its own
				// holder.
				final ContextHolder event = createConnectorContextEvent();
				event.setContext(context);
				final Object payload = context.takeOutboundPayload();


				try {


					// A blank address or port 0 is reported as ServiceException and no connection
					// is opened; the check runs on each event.
					if (StringUtils.trimToNull(address) == null || port == 0) {
						context.handleException(new ServiceException( new StringBuilder("Bad address/port of Proxy Server") .append(getName()).toString()));
						return;
					}
					Bootstrap bootstrap = (new Bootstrap());
					bootstrap =	bootstrap.channel(NioSocketChannel.class)
							.handler(new ChannelInitializer<SocketChannel>() {
								@Override
								protected void initChannel(SocketChannel channel) throws Exception {
									configurePipeline(channel, event);
								}
							});
					bootstrap.group(eventLoopGroup);
					// No connect timeout option is set here, so Netty's default applies.
					ChannelFuture cf = bootstrap.connect(new InetSocketAddress(address, port));
					cf.addListener(new ChannelFutureListener() {
						@Override
						public void operationComplete(ChannelFuture cf ) throws Exception {
							if (cf.isSuccess()) {
								// The payload is written as taken; a Message passes through the
								// encoder and then the 4-byte prefixer.
								cf.channel().writeAndFlush(payload);
							} else {
								ConnectorConnectException cce;
								// A failure without a cause still yields a
								// ConnectorConnectException, with a fixed message.
								if (cf.cause() != null) {
									cce = new ConnectorConnectException(cf.cause().getMessage(), cf.cause());
								} else {
									cce = new ConnectorConnectException("连接失败");
								}
								event.getContext().handleException(cce);
							}
						}
					});
				} catch (Throwable t) {
					throw t;
				}
			}
		};
	}
}
