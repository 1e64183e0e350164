/*
 * Netty outbound encoder that turns each message into bytes through a settable converter and
 * writes them to the outgoing buffer. Being sharable, one instance can serve several pipelines.
 */
package org.belverex.hccp.platform.common.msg;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

@ChannelHandler.Sharable
public class PlatformMessageToBytesConverter extends MessageToByteEncoder<PlatformMessage> {
	private PlatformMessageConverter converter;
	
	public PlatformMessageToBytesConverter() {
		// Passing the class makes the base encoder handle only PlatformMessage instances and
		// forward anything else unchanged.
		super(PlatformMessage.class);
	}
	
	/**
	 * Must be called before the first encode; a null converter makes encode throw
	 * NullPointerException.
	 */
	public void setMessageConverter(PlatformMessageConverter converter) {
		this.converter = converter;
	}
	
	@Override
	protected final void encode(ChannelHandlerContext ctx, PlatformMessage msg, ByteBuf out) throws Exception {
		byte[] bytes = converter.fromPlatformMessage(msg);
		out.writeBytes(bytes);
	}
}
