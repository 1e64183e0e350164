package org.belverex.hccp.platform.common.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

public class StringLengthFieldPrepender extends MessageToMessageEncoder<ByteBuf> {
	private final int lengthFieldLength;
	
	public StringLengthFieldPrepender(int lengthFieldLength) {
		this.lengthFieldLength = lengthFieldLength;
	}
	
	@Override
	protected void encode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
		// Builds a zero-padded format, e.g. width 6 gives "%06d" and 42 payload bytes become
		// "000042"; a count with more digits than the width is rejected.
		String lengthFmt = String.format("%%0%dd", lengthFieldLength);
		String lengthText = String.format(lengthFmt, msg.readableBytes());
		if (lengthText.length() > lengthFieldLength) {
			throw new IllegalArgumentException(
					"length does not fit into " + lengthFieldLength + " digits: " + msg.readableBytes());
		}
		out.add(ctx.alloc().buffer(lengthFieldLength).writeBytes(lengthText.getBytes()));
		// The encoder releases its input after encode, so the payload is retained to survive into
		// the output list.
		out.add(msg.retain());
	}
}
