/*
 * Receives complete HTTP requests from a Netty pipeline, turns each into a Message through the
 * HttpMessageFactory, and hands it to the service when that service is a MessageDispatcher. The
 * service answers through a ResponseMessageSender callback made per request. That callback writes
 * either a response built by the same factory or a plain 500 error, and in both cases closes the
 * connection after the write. Input that is not a full HTTP request goes untouched to the next
 * inbound handler, and exceptions go to the listener exception handler when one is set.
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
import io.netty.util.ReferenceCountUtil;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.HttpMessageFactory;
import org.belverex.hccp.platform.common.msg.Message;

/**
 * Bridge netty channel and process.
 * 
 *
 */
final class HttpMessageChannelHandler extends ChannelDuplexHandler {

	/**
	 * Checked on every read; requests are handled only when it is a MessageDispatcher.
	 */
	private AbstractService process;
	
	private HttpMessageFactory messageFactory;
	
	/**
	 * May be null; exceptionCaught then just closes the channel.
	 */
	private ListenerExceptionHandler exceptionHandler;
	
	HttpMessageChannelHandler(AbstractService process, HttpMessageFactory messageFactory, ListenerExceptionHandler exceptionHandler){
		this.process = process;
		this.messageFactory = messageFactory;
		this.exceptionHandler = exceptionHandler;
	}
	@Override
	public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		// Only an aggregated FullHttpRequest is handled here; anything else is forwarded without
		// being released, so ownership passes to the next handler.
		if(msg instanceof FullHttpRequest){
			try{
				PLOG.normal.debug("channelRead");
				if(this.process instanceof MessageDispatcher){
					final MessageDispatcher process = (MessageDispatcher)this.process;
					final FullHttpRequest request = (FullHttpRequest)msg;
					
					NettyHttpRequestHolder httpRequestHolder = NettyHttpRequestHolder.fromHttpRequest(request);
					// Stays empty when the remote address is not an InetSocketAddress, for example
					// on a local or embedded channel.
					String clientIp = "";
					SocketAddress sa = ctx.channel().remoteAddress();
					if(sa instanceof InetSocketAddress){						
						clientIp = ((InetSocketAddress)sa).getAddress().getHostAddress();
					}
					httpRequestHolder.setClientIp(clientIp);
					Message message = this.messageFactory.fromRequest(httpRequestHolder);
					// A null Message becomes a ServiceException; the finally block still releases
					// the request, and Netty then routes the exception to exceptionCaught.
					if(message == null)
						throw new ServiceException("null Message");
					
					final boolean keepAlive = HttpUtil.isKeepAlive(request);
					// Read before dispatch so the callback never touches the request, which is
					// released as soon as dispatchMessage returns.
					final HttpVersion version = request.protocolVersion();
					
					process.dispatchMessage(message, new ResponseMessageSender() {
						@Override
						public void sendResponse(Message message) {
							
							//这地方的MessageContext可能为null
							String statusCode = null;
							// The context can be null; statusCode then stays null,
							// equalsIgnoreCase(null) is false, and the normal factory-built
							// response is sent.
							if(message.getMessageContext() != null){
								statusCode = message.getMessageContext().getStatusCode();
							}
							// This status code takes the error path: a 500 whose text carries the
							// context's exception tag, trimmed, or an empty tag when it is null.
							if("HCCP-EX-SVC-20000".equalsIgnoreCase(statusCode)){
								String exceptionTag = StringUtils.trimToEmpty(message.getMessageContext().getExceptionTag());
				    			String exceptionMsg = String.format("An exception occurred in service, refer this tag [%s] to us.", exceptionTag);
				    			byte[] msgBytes = null;
				    			try{msgBytes = exceptionMsg.getBytes("UTF-8");}catch(UnsupportedEncodingException e1){}
				    			if(msgBytes != null){
				    				DefaultFullHttpResponse httpResponse = new DefaultFullHttpResponse(version, HttpResponseStatus.INTERNAL_SERVER_ERROR,
				                            Unpooled.wrappedBuffer(msgBytes));
				    				// Closing after the write means every response ends the
				    				// connection, whatever keep-alive the request asked for.
				    				ctx.writeAndFlush(httpResponse).addListener(ChannelFutureListener.CLOSE);
				    			}else{
				    				DefaultFullHttpResponse httpResponse = new DefaultFullHttpResponse(version, HttpResponseStatus.INTERNAL_SERVER_ERROR);
				    				ctx.writeAndFlush(httpResponse).addListener(ChannelFutureListener.CLOSE);
				    			}
							}else{
				                NettyHttpResponseBuilder httpResponseBuilder = new NettyHttpResponseBuilder();
				                HttpMessageChannelHandler.this.messageFactory.toResponse(message, httpResponseBuilder);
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
				}
			}finally{
				// Runs once dispatchMessage returns, whether or not the response has been sent
				// yet, and also when anything above throws.
				ReferenceCountUtil.release(msg);
			}
		}else{
			/* If the incoming msg is not a http request, delegate channelRead to the next inbound handler for this channel instance. */
			ctx.fireChannelRead(msg);
		}
	}
	
	/**
	 * Left empty, so the read-complete event is not passed on to later handlers.
	 */
	@Override
	public final void channelReadComplete(ChannelHandlerContext ctx) {
	}

    @Override
    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
    	if(this.exceptionHandler != null)
    		this.exceptionHandler.exceptionCaught(ctx, e);
    	else
    		ctx.channel().close();
    }
}
