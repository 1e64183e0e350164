/*
 * Sets up the netty pipelines for the connector's channel so that the PayloadCodec bytes travel
 * behind a length field. Inbound, frames are cut by length and then turned into Payload objects;
 * outbound, a Payload is encoded and then given its length. A single codec instance serves both
 * directions.
 */
package org.belverex.hccp.example.connector;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.codec.MessageToMessageDecoder;

import org.belverex.hccp.platform.service.NioTcpConnectorChannelInitializer;

/**
 * Payloads with a 4-byte length in front, both ways (the nio-tcp-connector's codec).
 */
public class FramedPayloadInitializer extends NioTcpConnectorChannelInitializer {

	private final PayloadCodec codec = new PayloadCodec();

	@Override
	protected void configInboundPipeline(ChannelPipeline pipeline) {
		// Maximum frame 65536 bytes, a 4-byte length at offset 0, no adjustment, and the 4 length
		// bytes stripped so the next decoder sees only the body.
		pipeline.addLast(new LengthFieldBasedFrameDecoder(65536, 0, 4, 0, 4));
		pipeline.addLast(new MessageToMessageDecoder<ByteBuf>() {
			@Override
			protected void decode(ChannelHandlerContext ctx, ByteBuf frame, List<Object> out) {
				out.add(codec.toMessage(ByteBufUtil.getBytes(frame)));
			}
		});
	}

	@Override
	protected void configOutboundPipeline(ChannelPipeline pipeline) {
		// Netty runs outbound handlers in reverse order of addition, so the encoder below runs
		// first and the prepender then adds the length.
		pipeline.addLast(new LengthFieldPrepender(4));
		pipeline.addLast(new MessageToByteEncoder<Payload>() {
			@Override
			protected void encode(ChannelHandlerContext ctx, Payload payload, ByteBuf out) {
				out.writeBytes(codec.toBytes(payload));
			}
		});
	}
}
