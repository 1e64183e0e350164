/*
 * Gates inbound platform messages on a run flag. While the flag is active the message goes on to
 * later handlers; otherwise it is sent back with status LISTENER_OFFLINE and the channel closes.
 * On any exception the last received message is returned with status EX_MESSAGE_PROCESSING.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.PlatformStatus;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

final class PlatformMessageHandler extends ChannelDuplexHandler{
	private RunFlag listener;
	/**
	 * Last message read on this channel, kept so errors can be answered; this per-channel state
	 * needs one handler instance per channel.
	 */
	private PlatformMessage message=null;

	PlatformMessageHandler(final RunFlag listener){
		this.listener=listener;
	}
	@Override
	public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		if(msg instanceof PlatformMessage){
			this.message = (PlatformMessage) msg;
			if(listener.isActive()){
				ctx.fireChannelRead(msg);
			}else{
				PLOG.critical.warn("Inbound Platform Message received, but the listener is OFFLINE now");
				this.message.builder().setPlatformStatus(PlatformStatus.LISTENER_OFFLINE);
				ctx.writeAndFlush(this.message).addListener(ChannelFutureListener.CLOSE);
			}
		}else{
			// Thrown for any input that is not a PlatformMessage; Netty routes it to
			// exceptionCaught below.
			throw new ServiceException("Bad Channel Pipeline Configuration");
		}
	}
	@Override
	public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		PLOG.critical.error("exception caught in processing of PMLH");
		PLOG.critical.error(cause.getMessage(), cause);
		// If no message has been read yet, the null message throws here and the fallback just
		// closes the channel.
		try {
			this.message.builder().setPlatformStatus(PlatformStatus.EX_MESSAGE_PROCESSING);
			ctx.writeAndFlush(this.message).addListener(ChannelFutureListener.CLOSE);
		} catch (Throwable th) {
			PLOG.critical.warn(th.getMessage(),th);
			ctx.close();
		}
	}
	
}
