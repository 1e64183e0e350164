/*
 * Encodes outbound Message objects to bytes through a ByteMessageFactory, with one instance shared
 * across channels.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import org.belverex.hccp.platform.common.msg.ByteMessageFactory;
import org.belverex.hccp.platform.common.msg.Message;

@ChannelHandler.Sharable
final class MessageEncoder extends MessageToByteEncoder<Message> {

	private ByteMessageFactory messageFactory;

	MessageEncoder(){
		// Restricts matching to Message; other outbound objects pass by without encoding.
		super(Message.class);
	}

	final void setMessageFactory(ByteMessageFactory messageFactory) {
		this.messageFactory = messageFactory;
	}


	@Override
	protected final void encode( ChannelHandlerContext ctx, Message msg, ByteBuf out ) throws Exception {

		// The factory must be set before the first write.
		out.writeBytes( messageFactory.toBytes(msg));
	}
}
