/*
 * Turns each inbound ByteBuf frame into a Message through a ByteMessageFactory; other objects pass
 * through unchanged.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import org.belverex.hccp.platform.common.msg.ByteMessageFactory;
import org.belverex.hccp.platform.common.msg.Message;

/**
 * Sharable because its only state is the factory, which must be set before the first read.
 */
@ChannelHandler.Sharable
final class MessageDecoder2 extends ChannelInboundHandlerAdapter {
	private ByteMessageFactory messageFactory;

	public final void setMessageFactory(ByteMessageFactory messageFactory) {
		this.messageFactory = messageFactory;
	}


	@Override
	public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

		if (msg instanceof ByteBuf){

			try{

				ByteBuf buf = (ByteBuf) msg;
				byte[] bytes= new byte[buf.readableBytes()];
				buf.readBytes(bytes);

				Message message = messageFactory.toMessage(bytes);

				ctx.fireChannelRead(message);
			}finally {

				// Released even when toMessage throws, since the bytes were already copied out and
				// the buffer is not forwarded.
				ReferenceCountUtil.release(msg);
			}
		}else{

			ctx.fireChannelRead(msg);
		}
	}
}
