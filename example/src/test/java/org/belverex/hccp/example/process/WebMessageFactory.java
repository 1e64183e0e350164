/*
 * Converts platform messages for an HTTP client. The request's "line" is POSTed to /line as
 * text/plain UTF-8 bytes, and the reply body becomes the "line" value in a new message's response.
 * Server-side conversions throw UnsupportedOperationException.
 */
package org.belverex.hccp.example.process;

import java.nio.charset.StandardCharsets;

import org.belverex.hccp.platform.common.msg.HttpMessageFactoryWithPlatformMessage;
import org.belverex.hccp.platform.common.msg.HttpRequestBuilder;
import org.belverex.hccp.platform.common.msg.HttpRequestHolder;
import org.belverex.hccp.platform.common.msg.HttpResponseBuilder;
import org.belverex.hccp.platform.common.msg.HttpResponseHolder;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.msg.PlatformMessageUtils;

/**
 * The test's HTTP peer codec (client side only): the request's "line" is POSTed as text, the
 * answer body comes back as the response's "line".
 */
public class WebMessageFactory implements HttpMessageFactoryWithPlatformMessage {

	@Override
	public void toRequest(PlatformMessage message, HttpRequestBuilder requestBuilder) {
		// e.g. the line "ping" goes out as a 4-byte UTF-8 body.
		requestBuilder.url("/line").post().contentType("text/plain")
				.content(message.visitor().getRequest().getValue("line", false).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public PlatformMessage fromResponse(HttpResponseHolder responseHolder) {
		PlatformMessage.Builder b = PlatformMessageUtils.newBuilder();
		// Only the body is read; the response status is not looked at here.
		b.getResponse().newValue("line").set(new String(responseHolder.getContentBytes(), StandardCharsets.UTF_8));
		return b.build();
	}

	@Override
	public PlatformMessage fromRequest(HttpRequestHolder requestHolder) {
		throw new UnsupportedOperationException("client side only");
	}

	@Override
	public void toResponse(PlatformMessage message, HttpResponseBuilder responseBuilder) {
		throw new UnsupportedOperationException("client side only");
	}
}
