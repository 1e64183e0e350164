/*
 * Gates inbound reads on a RunFlag: reads pass on while it is active, otherwise the connection is
 * closed with a warning.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.Message;

final class ListenerStatusHandler extends ChannelDuplexHandler {
	/**
	 * Checked on every read, so switching it off affects connections already open.
	 */
	private RunFlag listener;
	private Message lastMessage;


	ListenerStatusHandler(RunFlag listener) {
		this.listener = listener;
	}


	public final void channelRead( ChannelHandlerContext ctx, Object msg ) throws Exception
	{
		if( listener.isActive() )
		{
			ctx.fireChannelRead( msg );
		}
		else
		{
			PLOG.critical.warn( "Inbound Proxied Message received, but the listener is OFFLINE now" );
			ctx.channel().close();
		}
	}


	/**
	 * Logs the cause and closes the channel; the exception is not passed to later handlers.
	 */
	public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception
	{
		PLOG.critical.error( "exception caught in processing of SLLM");
		PLOG.critical.error( cause.getMessage(), cause);
		ctx.channel().close();
	}
}
