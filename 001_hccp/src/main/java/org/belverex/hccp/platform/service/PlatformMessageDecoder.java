/*
 * Turns raw input, either a byte array or a ByteBuf, into a message with
 * PlatformMessageUtils.deserialize and forwards the result; other objects pass through unchanged.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;

@ChannelHandler.Sharable
final class PlatformMessageDecoder extends ChannelInboundHandlerAdapter {
	@Override
	public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		boolean release = false; // bytebuf
		if (msg instanceof byte[] || msg instanceof ByteBuf) {
			try {
				byte[] bytes;
				if (msg instanceof ByteBuf) {
					release = true;
					ByteBuf byteBuf = (ByteBuf) msg;
					bytes = new byte[byteBuf.readableBytes()];
					byteBuf.readBytes(bytes, 0, bytes.length);
				} else {
					bytes = (byte[]) msg;
				}
				ctx.fireChannelRead(PlatformMessageUtils.deserialize(bytes));
			} finally {
				// Only ByteBuf input is released, and the finally block releases it even when
				// deserialization throws.
				if (release) {
					ReferenceCountUtil.release(msg);
				}
			}
		} else {
			ctx.fireChannelRead(msg);
		}
	}
}
