/*
 * Builds a TCP listener's pipelines for byte messages framed by a 4-byte length. Inbound frames
 * are split by the length field, and outbound bytes get the length prepended. While the listener
 * is offline, every message is answered with the UTF-8 bytes of "OFFLINE".
 */
package org.belverex.hccp.example.listeners;

import java.nio.charset.StandardCharsets;

import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldPrepender;

import org.belverex.hccp.platform.service.LengthFieldBasedByteArrayDecoder;
import org.belverex.hccp.platform.service.ListenerExceptionHandler;
import org.belverex.hccp.platform.service.ListenerOfflineResponseProvider;
import org.belverex.hccp.platform.service.ServiceListenerNioTcpChannelInitializer;

/**
 * Byte messages with a 4-byte length in front, both ways; "OFFLINE" while the listener is offline.
 */
public class FramedTextChannelInitializer extends ServiceListenerNioTcpChannelInitializer {

	@Override
	protected ListenerExceptionHandler getExceptionHandler() {
		return null;
	}

	@Override
	protected ListenerOfflineResponseProvider getOfflineResponseProvider() {
		return message -> "OFFLINE".getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected void configInboundPipeline(ChannelPipeline pipeline) {
		pipeline.addLast(new LengthFieldBasedByteArrayDecoder(65536, 0, 4, 0, 4));
	}

	@Override
	protected void configOutboundPipeline(ChannelPipeline pipeline) {
		// Prefixes each outgoing message with its byte count as a 4-byte big-endian field that
		// does not count itself, e.g. the 3 bytes of "abc" go out as 00 00 00 03 followed by abc.
		pipeline.addLast(new LengthFieldPrepender(4));
	}
}
