/*
 * Sends each queued outbound PlatformMessage over a new raw TCP connection made with Netty and
 * stores the first PlatformMessage read back on the session. Encoding and decoding come entirely
 * from the configured tcpChannelInitializer. The built-in handlers track the send and receive
 * phase, close the channel on a result or error, and report failures to the session. Read and
 * write timeouts become ConnectorTimeoutException, and other errors are classed by phase. Setters
 * must run before initialize(), which creates the event loop group that every connection shares.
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
import org.belverex.hccp.platform.common.ctx.ConnectorReceiveException;
import org.belverex.hccp.platform.common.ctx.ConnectorSendException;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

/***
 * netty实现
 */
final class NioTcpConnector2 extends AbstractRingBufferConnector {

	/**
	 * Required: configurePipeline calls it without a null check, and its handlers must encode the
	 * outbound PlatformMessage and decode replies into PlatformMessage.
	 */
	private ServiceConnectorNioTcpChannelInitializer tcpChannelInitializer;
	String remoteAddress;
	int remotePort;
	/**
	 * Fallback connect timeout in seconds, used when the session gives none.
	 */
	int connectTimeout = 10;

	
	/**
	 * Fallback read and write timeouts in seconds, used when the session's values are not
	 * positive.
	 */
	private int readTimeout = 30;
	private int writeTimeout = 30;
	
	/**
	 * Event loop thread count; it only takes effect before initialize().
	 */
	private int ioThread = 2;
	
	/**
	 * Shared by every connection; null until initialize() runs.
	 */
	EventLoopGroup eventLoopGroup = null;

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
	 * Creates the group before the base initialization so it exists when connections are opened.
	 */
	@Override
	protected final void initialize() {
		this.eventLoopGroup = new NioEventLoopGroup(this.ioThread,new ThreadCreator().setThreadNamePrefix(String.format("NTC-NC-%s-", this.getEndpoint())));
		super.initialize();
	}
	
	/**
	 * Inbound order is the phase handler, the write and read timeouts, the custom codec handlers
	 * and then TcpResponseHandler. Each timeout is the session value if positive, else the
	 * default; a receive timeout of 0 gives 30 seconds.
	 */
	final void configurePipeline(SocketChannel channel, ConnectorSession session) throws Exception {
		ChannelPipeline pipeline = channel.pipeline();
		ServiceConnectorNioTcpChannelInitializer initializer = this.getTcpChannelInitializer();
		
		
	
		// At the head, so the first raw bytes mark the receiving phase before any decoding.
		pipeline.addLast("first",new TcpTimeoutHandler(session));		
		
		pipeline.addLast("writeTimeout",new WriteTimeoutHandler(session.getSendTimeoutSeconds()>0?session.getSendTimeoutSeconds():this.writeTimeout));
		pipeline.addLast("readTimeout",new ReadTimeoutHandler(session.getReceiveTimeoutSeconds()>0?session.getReceiveTimeoutSeconds():this.readTimeout));

		
		
		
		// Placed between the timeouts and the response handler, so TcpResponseHandler sees only
		// what these handlers decode.
		initializer.initChannel(channel);
		
		
		// Last inbound and first outbound, so writes from the channel mark the sending phase
		// before reaching the encoders.
		pipeline.addLast(new TcpResponseHandler(session));

		
	
	}
	
	
	final class TcpTimeoutHandler extends  ChannelDuplexHandler{

		private ConnectorSession session;
		TcpTimeoutHandler(ConnectorSession session){
			this.session = session;
		}
		

		
		
		/**
		 * Any inbound data moves the session into the receiving phase.
		 */
		public final void channelRead(ChannelHandlerContext context, Object message) throws Exception {
			this.session.enterReceivingPhase();
			context.fireChannelRead(message);
		}




		/**
		 * Both timeout kinds map to ConnectorTimeoutException whatever the phase; other errors
		 * become send or receive exceptions by phase, or go out raw if neither phase was entered.
		 */
		public final void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception {
			context.channel().close();

			if(cause instanceof ReadTimeoutException){
				this.session.onExceptionCaught(new ConnectorTimeoutException(cause.getMessage(),cause));
				return;
			}
			if(cause instanceof WriteTimeoutException){
				this.session.onExceptionCaught(new ConnectorTimeoutException(cause.getMessage(),cause));
				return;
			}
			if(this.session.isSendingPhase()){
				
				this.session.onExceptionCaught(new ConnectorSendException(cause.getMessage(),cause));
				
				return;
			}
		
			if(this.session.isReceivingPhase()){
				this.session.onExceptionCaught(new ConnectorReceiveException(cause.getMessage(),cause));
				return;
			}
			
			this.session.onExceptionCaught(cause);
		}
	}
	
	/***
	 * 处理请求发出后的响应
	 *
	 */
	final class TcpResponseHandler extends ChannelDuplexHandler {
		private ConnectorSession session;
		
		
		/**
		 * The first decoded PlatformMessage becomes the session's inbound payload and the
		 * connection is closed; any other object is passed on.
		 */
		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			if (msg instanceof PlatformMessage) {
				
				PLOG.normal.debug("TRACE_SESSION NioTcpConnector.readMessage:"+ConnectorSession.getTraceNo(session));
				session.setInboundPayload((PlatformMessage) msg);
				ctx.channel().close();
			} else {
				ctx.fireChannelRead(msg);
			}
			
		}
		
		/**
		 * Marks the sending phase before the message travels toward the encoders.
		 */
		public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
			session.enterSendingPhase();
            super.write(ctx, msg, promise);
	}
		
		TcpResponseHandler(ConnectorSession session){

			this.session = session;
		}

		
		 /**
		  * Catches exceptions fired after the head, including those from the timeout handlers and
		  * the custom codec, and maps them as TcpTimeoutHandler does.
		  */
		 @Override
		 public final void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception {
				context.channel().close();

				if(cause instanceof ReadTimeoutException){
					this.session.onExceptionCaught(new ConnectorTimeoutException(cause.getMessage(),cause));
					return;
				}
				if(cause instanceof WriteTimeoutException){
					this.session.onExceptionCaught(new ConnectorTimeoutException(cause.getMessage(),cause));
					return;
				}
				if(this.session.isSendingPhase()){
					
					this.session.onExceptionCaught(new ConnectorSendException(cause.getMessage(),cause));
					
					return;
				}
			
				if(this.session.isReceivingPhase()){
					this.session.onExceptionCaught(new ConnectorReceiveException(cause.getMessage(),cause));
					return;
				}
				
				this.session.onExceptionCaught(cause);
			}


	}

	/**
	 * Each event opens its own connection on the shared group and returns without waiting; the
	 * outcome arrives through the handlers or the listeners.
	 */
	@Override
	 final WorkHandler<ConnectorHolder> createWorkHandler(){
        return new WorkHandler<ConnectorHolder>() {
        

        	
            @Override
            public final void onEvent(ConnectorHolder holder) throws Exception {
            	 final ConnectorSession session = holder.getConnector();
					

               	 PlatformMessage outboundPayload = session.getOutboundPayload();
										 
    			 RingPublisher.putTraceNo(outboundPayload);
                try {

                    Bootstrap b = new Bootstrap();
            		b.channel(NioSocketChannel.class)
            		.handler(new ChannelInitializer<SocketChannel>() {

                        @Override
                        protected void initChannel(SocketChannel channel) throws Exception {
                        	configurePipeline(channel,session);
                        }
                    })
            		.group(eventLoopGroup);

                    
                    // Seconds become milliseconds; a session value of 3 gives 3000 ms.
                    if(session.getConnectTimeoutInSeconds()>0){
                    	b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS,session.getConnectTimeoutInSeconds()*1000);
                    }else{
                    	 b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS,connectTimeout*1000);
                    }

                    // Always uses the configured address and port; nothing in the message can
                    // override them.
                    ChannelFuture f = b.connect(new InetSocketAddress(remoteAddress,remotePort));
                    f.addListener(new ChannelFutureListener() {

						@Override
                        public final void operationComplete(ChannelFuture future) throws Exception {
                            if (future.isSuccess()) {
                                // Writes the payload object itself, so the custom encoder must
                                // accept a PlatformMessage. A failed write closes the channel and
                                // is reported as a send failure.
                                future.channel().writeAndFlush(session.getOutboundPayload()).addListener(new ChannelFutureListener() {

                                    @Override
                                    public final void operationComplete(ChannelFuture writeFuture) throws Exception {
                                        if (!writeFuture.isSuccess()) {
                                            writeFuture.channel().close();
                                            session.onExceptionCaught(new ConnectorSendException(writeFuture.cause().getMessage(), writeFuture.cause()));
                                        }
                                    }
                                });
                            }else{
                            	ConnectorConnectException negotiateException = null;
    							if(future.cause()!=null){
    								negotiateException = new ConnectorConnectException(future.cause().getMessage(),future.cause());
    							}else{
    								// Fallback used when the failed future carries no cause.
    								negotiateException =  new ConnectorConnectException("连接失败");
    							}

    							session.onExceptionCaught(negotiateException);

                            }
                        }

                    });
                }finally{

                }

            }
        };
    }
}
