/*
 * Answers keep-alive probes on a channel. A 4-byte message equal to
 * PlatformConst.SCL_PING_PONG_BYTES is echoed back and not passed on, while all other data
 * continues down the pipeline. The handler also closes the channel on idle events and on write
 * timeouts.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.WriteTimeoutException;
import io.netty.util.ReferenceCountUtil;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.PlatformConst;

/**
 * Holds no per-channel state, so one instance may serve many channels.
 */
@ChannelHandler.Sharable
final class PingPongHandler2 extends ChannelInboundHandlerAdapter {

	@Override
	public final void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		// Other user events are not passed to later handlers.
		if (evt instanceof IdleStateEvent) {
			PLOG.normal.info("channel {} closed due to IDLE TIMEOUT", ctx.channel().toString());
			ctx.close();
		}
	}

	@Override
	public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		byte[] data = null;

		if (msg instanceof byte[] || msg instanceof ByteBuf) {
			// The bytes are copied out and the buffer is released in finally, so the original
			// buffer must not be used after this block.
			if (msg instanceof ByteBuf) {
				try {
					ByteBuf buffer = (ByteBuf) msg;
					final int length = buffer.readableBytes();
					data = new byte[length];
					buffer.slice().readBytes(data, 0, length);
				} finally {
					ReferenceCountUtil.release(msg);
				}
			} else {
				data = (byte[]) msg;
			}

			// A probe must be exactly 4 bytes and match byte for byte; it is answered with the
			// same bytes, and only a read-complete is fired.
			if (data.length == 4 && data[0] == PlatformConst.SCL_PING_PONG_BYTES[0]
					&& data[1] == PlatformConst.SCL_PING_PONG_BYTES[1]
					&& data[2] == PlatformConst.SCL_PING_PONG_BYTES[2]
					&& data[3] == PlatformConst.SCL_PING_PONG_BYTES[3]) {
				ctx.writeAndFlush(Unpooled.wrappedBuffer(PlatformConst.SCL_PING_PONG_BYTES));
				ctx.fireChannelReadComplete();
			} else {
				// A ByteBuf is forwarded as a new buffer over the copy, because the original was
				// already released above.
				ctx.fireChannelRead(msg instanceof ByteBuf ? Unpooled.wrappedBuffer(data) : msg);
			}
		} else {
			ctx.fireChannelRead(msg);
		}

	}
	@Override
	public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		if (cause instanceof WriteTimeoutException) {
			ctx.close();
		} else {
			super.exceptionCaught(ctx, cause);
		}
	}
}
