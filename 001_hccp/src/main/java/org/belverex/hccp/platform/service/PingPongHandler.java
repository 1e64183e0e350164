/*
 * Answers idle events by sending a fixed four-byte ping and consumes any incoming message equal to
 * those four bytes, passing everything else on. It keeps no state and is marked sharable, so one
 * instance can sit in many pipelines.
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

import org.belverex.hccp.platform.common.PlatformConst;

@ChannelHandler.Sharable
final class PingPongHandler extends ChannelInboundHandlerAdapter {
	@Override
	public final void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		// Every IdleStateEvent triggers a ping, whatever its idle state; no user event is
		// forwarded to later handlers.
		if (evt instanceof IdleStateEvent) {
			ctx.writeAndFlush(Unpooled.wrappedBuffer(PlatformConst.SCL_PING_PONG_BYTES));
		}
	}

	@Override
	public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		if (msg instanceof byte[] || msg instanceof ByteBuf) {
			byte[] bytes;
			if (msg instanceof ByteBuf) {
				ByteBuf byteBuf = (ByteBuf) msg;
				bytes = new byte[byteBuf.readableBytes()];
				// slice reads the bytes without moving the buffer's reader index, so a non-ping
				// buffer is forwarded with its content unread.
				byteBuf.slice().readBytes(bytes, 0, bytes.length);
			} else {
				bytes = (byte[]) msg;
			}
			if (bytes.length == 4 && bytes[0] == PlatformConst.SCL_PING_PONG_BYTES[0]
					&& bytes[1] == PlatformConst.SCL_PING_PONG_BYTES[1]
					&& bytes[2] == PlatformConst.SCL_PING_PONG_BYTES[2]
					&& bytes[3] == PlatformConst.SCL_PING_PONG_BYTES[3]) {
				// the ping is consumed here, anything else is passed on unreleased
				ReferenceCountUtil.release(msg);
				ctx.fireChannelReadComplete();
				return;
			}
		}
		ctx.fireChannelRead(msg);
	}

	@Override
	public final void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
		// A write timeout closes the channel without passing the exception on; other exceptions go
		// to the next handler.
		if (e instanceof WriteTimeoutException) {
			ctx.close();
		} else {
			super.exceptionCaught(ctx, e);
		}
	}
}
