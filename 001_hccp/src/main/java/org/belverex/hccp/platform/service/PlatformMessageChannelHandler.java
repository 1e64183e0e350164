/*
 * Bridges a raw-byte Netty channel to a DefaultProcessService. Inbound bytes, given as a byte
 * array or a ByteBuf, are copied out and turned into a PlatformMessage by the converter. The reply
 * is converted back to bytes, written in a direct buffer, and the connection closed. A
 * PlatformMessage that is already built is processed as is and its reply written as an object.
 * Other input, or all input when the service is not a DefaultProcessService, goes unreleased to
 * the next handler, and idle events close the connection.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageConverter;

/**
 * Bridge netty channel and process.
 * 
 *
 */
final class PlatformMessageChannelHandler extends ChannelDuplexHandler {

	private AbstractService process;
	
	private PlatformMessageConverter messageConverter;
	
	private ListenerExceptionHandler exceptionHandler;
	
	PlatformMessageChannelHandler(AbstractService process, PlatformMessageConverter messageConverter, ListenerExceptionHandler exceptionHandler){
		this.process = process;
		this.messageConverter = messageConverter;
		this.exceptionHandler = exceptionHandler;
	}
	
	/**
	 * Other user events are swallowed, as fireUserEventTriggered is never called.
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
			boolean release = true;
			try{
				final DefaultProcessService process = (DefaultProcessService)this.process;
				
				if(msg instanceof byte[] || msg instanceof ByteBuf){
					PLOG.normal.debug("channelRead in IBMT_PM(2)");
					final byte[] request;
					if(msg instanceof byte[]){
						release = false;//msg is not a netty type.
						request = (byte[])msg;
					}else{
						ByteBuf nettyRequest = (ByteBuf)msg;
						// Copies exactly the readable bytes and advances the reader index: 12
						// readable bytes give a 12-byte array. The ByteBuf is released in finally,
						// so only the copy outlives this call.
						request = new byte[nettyRequest.readableBytes()];
						nettyRequest.readBytes(request);
					}
					PLOG.normal.debug("before messageConverter.toPlatformMessage()");
					PlatformMessage msgInstance = this.messageConverter.toPlatformMessage(request);
					PLOG.normal.debug("after messageConverter.toPlatformMessage()");
					process.processMessage(msgInstance, new PlatformMessageSender() {
						@Override
						public void sendResponse(PlatformMessage platformMessage) {
							byte[] response = PlatformMessageChannelHandler.this.messageConverter.fromPlatformMessage(platformMessage);
							// Sized to the converted reply, so a 40-byte reply gets a 40-byte
							// direct buffer; Netty releases it after the write.
							ByteBuf nettyResp = Unpooled.directBuffer(response.length);
							nettyResp.writeBytes(response);
							ctx.writeAndFlush(nettyResp).addListener(ChannelFutureListener.CLOSE);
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
							// Written unconverted, so an outbound encoder must turn it into bytes.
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
				// Skipped for byte arrays and forwarded messages; a ByteBuf is released even when
				// conversion or processing throws.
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
	 * Empty, so read-complete events are not passed on.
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
