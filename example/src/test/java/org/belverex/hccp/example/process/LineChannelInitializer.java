/*
 * Turns a connector's platform messages into single text lines and back. The request's "line"
 * value is sent with a newline appended. Each received line becomes the "line" value in a new
 * message's response.
 */
package org.belverex.hccp.example.process;

import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LineBasedFrameDecoder;

import java.nio.charset.StandardCharsets;

import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageConverter;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;
import org.belverex.hccp.platform.service.ServiceConnectorNioTcpChannelInitializer;

/**
 * The test peer's codec: the request's "line" goes out as one text line, the answer line comes
 * back as the response's "line".
 */
public class LineChannelInitializer extends ServiceConnectorNioTcpChannelInitializer implements PlatformMessageConverter {

	public LineChannelInitializer() {
		// The initializer is its own converter, so the two conversion methods below are the ones
		// it registers.
		setMessageConverter(this);
	}

	@Override
	protected void configPipeline(ChannelPipeline pipeline) {
		// Splits incoming bytes at line ends, allowing at most 1024 bytes per line; Netty's
		// decoder strips the delimiter by default.
		pipeline.addLast(new LineBasedFrameDecoder(1024));
	}

	@Override
	public byte[] fromPlatformMessage(PlatformMessage message) {
		return (message.visitor().getRequest().getValue("line", false) + "\n").getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public PlatformMessage toPlatformMessage(byte[] bytes) {
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		// The answer is put in a fresh message's response, so a reply carries nothing from the
		// request.
		b.getResponse().newValue("line").set(new String(bytes, StandardCharsets.UTF_8));
		return b.build();
	}
}
