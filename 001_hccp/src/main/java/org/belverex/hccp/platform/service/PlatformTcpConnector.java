/*
 * Sends each outbound PlatformMessage to the endpoint found through a ManagedServiceAgent and
 * delivers the reply to the request's connector context. The base service gets its event type from
 * createConnectorContextEvent() and its handler from createWorkHandler(). Each handled event
 * resolves the destination, opens a Netty connection with a framed pipeline and writes the payload
 * once connected. ResponseHandler then delivers the reply or error and closes the channel.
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

import org.belverex.hccp.management.common.ManagedServiceAgent;
import org.belverex.hccp.management.common.ServiceEndpoint;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.ctx.ConnectorConnectException;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

class PlatformTcpConnector extends DisruptorConnectorService {
	ManagedServiceAgent serviceAgent = null;
	private int readTimeout;
	private int writeTimeout;
	/**
	 * Used only as the Netty event-loop thread count in initialize().
	 */
	private int workerCount=2;
	EventLoopGroup eventLoopGroup=null;
	private PlatformMessageDecoder stateHandler=null;
	private PlatformMessageEncoder encoder=null;

	final void setServiceAgent(ManagedServiceAgent serviceAgent) {
		this.serviceAgent = serviceAgent;
	}
	final void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	final void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}
	final void setWorkerCount(int workerCount) {
		this.workerCount = workerCount;
	}
	@Override
	protected final ContextHolder createConnectorContextEvent() {
		return new ContextHolder();
	}
	@Override
	protected final void initialize() {
		eventLoopGroup = new NioEventLoopGroup(workerCount,new ThreadCreator().setThreadNamePrefix(String.format("PM-NTC-%s-",getName())));
		stateHandler = new PlatformMessageDecoder();
		encoder = new PlatformMessageEncoder();
		// Called last, after the fields the work handler uses have been set.
		super.initialize();
	}

	/**
	 * Frames match the connector host: inbound frames are a 4-byte length plus the body, with the
	 * header stripped, and outbound writes get a 4-byte body length prepended. The timeouts are in
	 * seconds; when one expires, ResponseHandler closes the channel and reports the error.
	 */
	final void initPipeline(SocketChannel ch,ContextHolder stateHolder) throws Exception {
		ChannelPipeline pipeline = ch.pipeline();
		pipeline.addLast(new WriteTimeoutHandler(writeTimeout));
		pipeline.addLast(new ReadTimeoutHandler(readTimeout));
		pipeline.addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
		pipeline.addLast(new LengthFieldPrepender(4, 0, false));
		pipeline.addLast(stateHandler);
		pipeline.addLast(encoder);
		pipeline.addLast(new ResponseHandler(stateHolder));
	}
	
	
	
	@Override
	protected final WorkHandler<ContextHolder> createWorkHandler() {
		return new WorkHandler<ContextHolder>() {

			@Override
			public final void onEvent(final ContextHolder event) throws Exception {
				final ConnectorContextImpl ctx = event.getContext();
				// The ring buffer reuses its slot once this returns, so the channel keeps its own
				// holder.
				final ContextHolder holder = createConnectorContextEvent();
				holder.setContext(ctx);
				// Anything that is not a PlatformMessage, null included, is rejected by throwing
				// before any endpoint lookup.
				Message msgObj = ctx.takeOutboundPayload();
				if (!(msgObj instanceof PlatformMessage)) {
					throw new ServiceException("Platform Message Connector can ONLY accept a Platform Message");
				}
				PlatformMessage payload = (PlatformMessage) msgObj;
				try {
					ServiceEndpoint ept;
					String address;
					int port;
					try {
						// Each early return reports to the context's exception handler and opens
						// no connection.
						if (serviceAgent == null) {
							ctx.handleException(new ServiceException(
									"Can't resolve Service Link because ManagedServiceAgent is null"));
							return;
						}
						PlatformMessage.Visitor visitor = payload.visitor();
						final String destAppId = visitor.getDestinationApplicationId();
						final String destSvcId = visitor.getDestinationServiceId();
						final String destSvcCode = visitor.getDestinationServiceCode();
						// Only the destination identifiers are used for the lookup; a null
						// endpoint is reported as not found, with the destination written as
						// app:svc:code.
						if ((ept = serviceAgent.findServiceEndpoint(destAppId, destSvcId, destSvcCode)) == null) {
							ctx.handleException(new ServiceException(String.format("Service Endpoint not found for %s:%s:%s",
									destAppId, destSvcId, destSvcCode)));
							return;
						}
						address = ept.getAddress();
						// The endpoint gives its port as text, so "8080" becomes 8080, while a
						// non-numeric or null port throws NumberFormatException and the catch
						// below reports it as a resolve error.
						port = Integer.parseInt(ept.getPort());
					} catch (Throwable e) {
						ctx.handleException(
								new ServiceException("Resolve Service Endpoint Error:" + e.getMessage(), e));
						return;
					}

					Bootstrap b = new Bootstrap();
					b.channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch) throws Exception {
							initPipeline(ch,holder);
						}
					}).group(eventLoopGroup);
					// The connect is asynchronous; the listener below runs on the event loop when
					// it completes.
					ChannelFuture cf = b.connect(new InetSocketAddress(address, port));
					cf.addListener(new ChannelFutureListener() {
						@Override
						public void operationComplete(ChannelFuture future) throws Exception {
							if (future.isSuccess()) {
								future.channel().writeAndFlush(holder.getContext().takeOutboundPayload());
							} else {
								// The cause may be null; a fixed message is used in that case.
								ConnectorConnectException cce;
								if (future.cause() != null) {
									cce = new ConnectorConnectException(future.cause().getMessage(), future.cause());
								} else {
									cce = new ConnectorConnectException("连接失败");
								}
								holder.getContext().handleException(cce);
							}
						}
					});
				} catch (Throwable e) {
					throw e;
				}
			}
			
		};
	}
	
	final class ResponseHandler extends ChannelInboundHandlerAdapter{
		
		private PlatformTcpConnector owner;
		private ContextHolder event;
		
		ResponseHandler(final ContextHolder holder){
			this.event = holder;
		}
		@Override
		public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			if (msg instanceof Message) {
				Message msgObj=(Message)msg;
				// A null status or SVC-00000 lets the reply through. Any other status is thrown as
				// a ServiceException carrying the status message; Netty routes it to
				// exceptionCaught, which closes the channel and reports the error.
				String status = msgObj.getMessageContext().getStatusCode();
				if(status != null && !"SVC-00000".equals(status)) {
					throw new ServiceException(msgObj.getMessageContext().getStatusMessage());
				}
				final ConnectorContextImpl ctx0= this.event.getContext();
				if(!(ctx0 instanceof ConnectorContextImpl)) {
					throw new ServiceException(new StringBuilder("Unsupported ConnectorContext:").append(ctx0.getClass().getName()).toString());
				}
				final ConnectorContextImpl ctx1=(ConnectorContextImpl)ctx0;
				PLOG.normal.debug(new StringBuilder("TRACE_SESSION NioTcpConnector.readMessage:").append(ConnectorContextHolder.transactionNameOf(ctx1)).toString());
				// The reply goes to the context before the channel closes, so each connection
				// carries a single request and reply.
				ctx1.deliverInbound((Message)msg);
				ctx.channel().close();
			} else {
				//Forwarding Message to Next Handler
				ctx.fireChannelRead(msg);
			}
		}
		@Override
		public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			// Reached by read and write timeouts and by exceptions from this or earlier handlers,
			// a rejected status included; closing first stops further reads on the channel.
			ctx.channel().close();
			this.event.getContext().handleException(cause);
		}
		@Override
		public final void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			// Idle events close the channel without informing the context; other events go on down
			// the pipeline.
			if (evt instanceof IdleStateEvent) {
				ctx.channel().close();
			} else {
				super.userEventTriggered(ctx, evt);
			}
		}
		
		
	}
}
