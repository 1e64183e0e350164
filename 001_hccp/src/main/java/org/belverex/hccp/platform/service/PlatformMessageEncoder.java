/*
 * Turns each outbound PlatformMessage into bytes with PlatformMessageUtils.serialize and writes
 * them into the outbound buffer, which handlers nearer the head then frame.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;

@ChannelHandler.Sharable
final class PlatformMessageEncoder extends MessageToByteEncoder<PlatformMessage> {
	/**
	 * Passing the class makes this encoder handle only PlatformMessage writes; other objects pass
	 * through untouched.
	 */
	PlatformMessageEncoder() {
		super(PlatformMessage.class);
	}
	@Override
	protected final void encode(final ChannelHandlerContext ctx, final PlatformMessage msg, final ByteBuf out) throws Exception {
		final byte[] message=PlatformMessageUtils.serialize(msg);
		out.writeBytes(message);
	}
}
