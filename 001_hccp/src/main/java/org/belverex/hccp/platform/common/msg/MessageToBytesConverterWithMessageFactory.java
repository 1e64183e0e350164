/*
 * Netty outbound encoder that turns each outbound Message into bytes through the configured
 * ByteMessageFactory and writes them into the output buffer.
 */
package org.belverex.hccp.platform.common.msg;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

@ChannelHandler.Sharable
public class MessageToBytesConverterWithMessageFactory extends MessageToByteEncoder<Message> {

	private ByteMessageFactory messageFactory;

	public MessageToBytesConverterWithMessageFactory() {
		// Passing Message.class makes the encoder handle only Message instances; other outbound
		// objects pass through unencoded.
		super(Message.class);
	}

	public void setMessageFactory(ByteMessageFactory messageFactory) {
		this.messageFactory = messageFactory;
	}

	@Override
	protected void encode(ChannelHandlerContext ctx, Message msg, ByteBuf out) throws Exception {
		// Needs setMessageFactory to have been called, because it dereferences the factory with no
		// null check.
		out.writeBytes(messageFactory.toBytes(msg));
	}

}
