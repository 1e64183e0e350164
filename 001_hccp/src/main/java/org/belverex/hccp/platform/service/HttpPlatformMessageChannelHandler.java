/*
 * Bridges a Netty channel to a DefaultProcessService, with PlatformMessage as the unit of work. A
 * full HTTP request is turned into a PlatformMessage by the factory, while a PlatformMessage from
 * an earlier pipeline stage is taken as is. Both go to processMessage with a per-request
 * PlatformMessageSender that writes one response and then closes the connection. Any other input,
 * or all input when the service is not a DefaultProcessService, passes to the next inbound handler
 * unreleased. Idle-state events close the connection.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.PlatformStatus;
import org.belverex.hccp.platform.common.msg.HttpMessageFactoryWithPlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

/**
 * Bridge netty channel and process.
 * 
 *
 */
final class HttpPlatformMessageChannelHandler extends ChannelDuplexHandler {

	/**
	 * Must be a DefaultProcessService for anything to be processed; otherwise every read is
	 * forwarded.
	 */
	private AbstractService process;
	
	private HttpMessageFactoryWithPlatformMessage messageFactory;
	
	private ListenerExceptionHandler exceptionHandler;
	
	HttpPlatformMessageChannelHandler(AbstractService process, HttpMessageFactoryWithPlatformMessage messageFactory, ListenerExceptionHandler exceptionHandler){
		this.process = process;
		this.messageFactory = messageFactory;
		this.exceptionHandler = exceptionHandler;
	}
	
	/**
	 * Other user events are swallowed, since fireUserEventTriggered is never called.
	 */
	@Override
	public final void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {

		/*
		 * Close the connection on an idle state event.
		 */
		if (evt instanceof IdleStateEvent) {
			ctx.close();
		}
	}
	
	@Override
	public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		PLOG.normal.debug("channelRead in IBMT_PM(1)");
		if(this.process instanceof DefaultProcessService){
			// Cleared only on the forwarding path, where the next handler takes ownership of msg.
			boolean release = true;
			try{
				final DefaultProcessService process = (DefaultProcessService)this.process;
				
				if(msg instanceof FullHttpRequest){
					PLOG.normal.debug("channelRead in IHMT_PM(2)");
					final FullHttpRequest request = (FullHttpRequest)msg;
					
					// A null result becomes a ServiceException; finally still releases the
					// request, and Netty then routes the exception to exceptionCaught.
					PlatformMessage msgInstance = this.messageFactory.fromRequest(NettyHttpRequestHolder.fromHttpRequest(request));
					if(msgInstance == null)
						throw new ServiceException("null Message");
					
					final boolean keepAlive = HttpUtil.isKeepAlive(request);
					// Read before dispatch because the request is released once processMessage
					// returns, while the callback may run later.
					final HttpVersion version = request.protocolVersion();
					
					PLOG.normal.debug("after messageFactory.fromRequest()");
					process.processMessage(msgInstance, new PlatformMessageSender() {
						
						@Override
						public void sendResponse(PlatformMessage msg) {
							/*
							 * Filter http non 200 response.
							 */
							msg.visitor();
							// Only a status equal to the OK code, ignoring case, gets a
							// factory-built response. A null status is not OK, so it yields a 500
							// with an empty tag; any other status is echoed, trimmed, in the 500
							// text.
							String status = msg.visitor().getPlatformStatusCode();
							if(!PlatformStatus.OK.code().equalsIgnoreCase(status)){
				                String exceptionTag = StringUtils.trimToEmpty(status);
				    			String exceptionMsg = String.format("An exception occurred in service, refer this status code [%s] to us.", exceptionTag);
				    			byte[] msgBytes = null;
				    			try{msgBytes = exceptionMsg.getBytes("UTF-8");}catch(UnsupportedEncodingException e1){}
				    			if(msgBytes != null){
				    				DefaultFullHttpResponse httpResponse = new DefaultFullHttpResponse(version, HttpResponseStatus.INTERNAL_SERVER_ERROR,
				                            Unpooled.wrappedBuffer(msgBytes));
				    				// Every response, error or not, closes the channel once
				    				// written.
				    				ctx.writeAndFlush(httpResponse).addListener(ChannelFutureListener.CLOSE);
				    			}else{
				    				DefaultFullHttpResponse httpResponse = new DefaultFullHttpResponse(version, HttpResponseStatus.INTERNAL_SERVER_ERROR);
				    				ctx.writeAndFlush(httpResponse).addListener(ChannelFutureListener.CLOSE);
				    			}
	                		}else{
	                            NettyHttpResponseBuilder httpResponseBuilder = new NettyHttpResponseBuilder();
	                            HttpPlatformMessageChannelHandler.this.messageFactory.toResponse(msg, httpResponseBuilder);
	            				io.netty.handler.codec.http.FullHttpResponse httpResponse = httpResponseBuilder.toNettyResponse();
	            				ctx.writeAndFlush(httpResponse).addListener(ChannelFutureListener.CLOSE);
	                		}
							
							PLOG.normal.debug("channelWrote");
						}
						
						@Override
						public void closeWithoutResponse() {
							ctx.channel().close();
						}
					});
				}else if(msg instanceof PlatformMessage){
					PLOG.normal.debug("channelRead in IBMT_PM(3)");
					process.processMessage((PlatformMessage)msg, new PlatformMessageSender() {
						@Override
						public void sendResponse(PlatformMessage platformMessage) {
							// The reply object is written unconverted, so turning it into bytes
							// falls to an outbound handler in the pipeline.
							ctx.writeAndFlush(platformMessage).addListener(ChannelFutureListener.CLOSE);
							PLOG.normal.debug("channelWrote");
						}

						@Override
						public void closeWithoutResponse() {
							ctx.channel().close();
						}
					});
				}else{
					/* 
					 * Delegate channelRead to the next inbound handler for this channel instance.
					 */
					release = false;
					ctx.fireChannelRead(msg);
				}
			}finally{
				// ReferenceCountUtil.release acts only on reference-counted objects and returns
				// false for others, so a plain PlatformMessage passes through it; the HTTP request
				// is freed even when an exception was thrown.
				if(release)
					ReferenceCountUtil.release(msg);
			}
		}else{
			/*
			 * Delegate channelRead to the next inbound handler for this channel instance.
			 */
			ctx.fireChannelRead(msg);
		}
	}
	
	/**
	 * Empty, so read-complete events stop here.
	 */
	@Override
	public final void channelReadComplete(ChannelHandlerContext ctx) {
	}

    @Override
    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
    	// A null exceptionHandler means any exception just closes the channel.
    	if(this.exceptionHandler != null)
    		this.exceptionHandler.exceptionCaught(ctx, e);
    	else
    		ctx.channel().close();
    }
}
