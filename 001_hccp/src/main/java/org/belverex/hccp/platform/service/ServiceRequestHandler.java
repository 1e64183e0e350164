/*
 * Hands each decoded inbound Message to the service's dispatcher along with a callback for
 * replying, and forwards anything else.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.Message;

final class ServiceRequestHandler extends ChannelDuplexHandler {
	private AbstractService service;
	private Message pendingMessage;

	ServiceRequestHandler(AbstractService service) {
		this.service = service;
	}

	public final void channelRead( final ChannelHandlerContext ctx, final Object msg ) throws Exception
	{
		if( msg instanceof Message )
		{
			((MessageDispatcher) service).dispatchMessage( (Message) msg, new ResponseMessageSender() {
				public void sendResponse(final Message responseMsg ){
					ctx.writeAndFlush( responseMsg ).addListener(ChannelFutureListener.CLOSE);
					PLOG.normal.debug( "channelWrote");
				}
				public void closeWithoutResponse() {
					ctx.channel().close();
				}
			});
		} else {
			ctx.fireChannelRead( msg );
		}
	}
}
