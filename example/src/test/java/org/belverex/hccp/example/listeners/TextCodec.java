/*
 * Converts TextMessage to and from UTF-8 bytes for byte and JMS listeners, and from HTTP request
 * bodies on the server side. The client-side HTTP conversions throw UnsupportedOperationException.
 */
package org.belverex.hccp.example.listeners;

import java.nio.charset.StandardCharsets;

import org.belverex.hccp.platform.common.msg.HttpMessageFactory;
import org.belverex.hccp.platform.common.msg.HttpRequestBuilder;
import org.belverex.hccp.platform.common.msg.HttpRequestHolder;
import org.belverex.hccp.platform.common.msg.HttpResponseBuilder;
import org.belverex.hccp.platform.common.msg.HttpResponseHolder;
import org.belverex.hccp.platform.common.msg.JMSByteMessageFactory;

/**
 * UTF-8 text in bytes, JMS and HTTP bodies (server side); a failure reply becomes its status code.
 */
public class TextCodec implements JMSByteMessageFactory<TextMessage>, HttpMessageFactory<TextMessage> {

	@Override
	public TextMessage toMessage(byte[] bytes) {
		return new TextMessage(new String(bytes, StandardCharsets.UTF_8));
	}

	@Override
	public byte[] toBytes(TextMessage message) {
		// A message with null text, such as the failure reply from TextMessage.empty(), is sent as
		// its context's status code, so a failure still produces a body.
		String text = message.getText() != null ? message.getText() : message.getMessageContext().getStatusCode();
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public TextMessage fromRequest(HttpRequestHolder request) {
		return toMessage(request.getContentBytes());
	}

	@Override
	public void toResponse(TextMessage message, HttpResponseBuilder response) {
		// Every HTTP answer uses the ok status; a failure shows only in the body text.
		response.ok().content(toBytes(message));
	}

	@Override
	public TextMessage fromResponse(HttpResponseHolder response) {
		throw new UnsupportedOperationException("server side only");
	}

	@Override
	public void toRequest(TextMessage message, HttpRequestBuilder request) {
		throw new UnsupportedOperationException("server side only");
	}
}
