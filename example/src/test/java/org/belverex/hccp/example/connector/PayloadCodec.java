/*
 * For any text that does not start with '!', toMessage and toBytes are inverses. A Payload with
 * null text is written as '!' plus its status code and read back as a null-text Payload with that
 * status code and a "peer failed" status message. On the HTTP side only request building and
 * response reading work; the server-side methods throw.
 */
package org.belverex.hccp.example.connector;

import java.nio.charset.StandardCharsets;

import org.belverex.hccp.platform.common.msg.HttpMessageFactory;
import org.belverex.hccp.platform.common.msg.HttpRequestBuilder;
import org.belverex.hccp.platform.common.msg.HttpRequestHolder;
import org.belverex.hccp.platform.common.msg.HttpResponseBuilder;
import org.belverex.hccp.platform.common.msg.HttpResponseHolder;
import org.belverex.hccp.platform.common.msg.JMSByteMessageFactory;

/**
 * UTF-8 text in bytes, JMS and HTTP bodies (client side); a payload without text goes out as "!"
 * and its status code, and comes back as that status.
 */
public class PayloadCodec implements JMSByteMessageFactory<Payload>, HttpMessageFactory<Payload> {

	@Override
	public Payload toMessage(byte[] bytes) {
		String text = new String(bytes, StandardCharsets.UTF_8);
		// Any decoded text that begins with '!' is read as a failure; "!503", for example, gives
		// status code "503" and status message "peer failed: 503".
		if (!text.startsWith("!")) {
			return new Payload(text);
		}
		Payload failed = new Payload(null);
		failed.getMessageContext().setStatusCode(text.substring(1));
		failed.getMessageContext().setStatusMessage("peer failed: " + text.substring(1));
		return failed;
	}

	@Override
	public byte[] toBytes(Payload message) {
		// A Payload with null text and status code "E1", for example, is written as "!E1".
		String text = message.getText() != null ? message.getText() : "!" + message.getMessageContext().getStatusCode();
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public void toRequest(Payload message, HttpRequestBuilder request) {
		request.url("/echo").post().content(toBytes(message));
	}

	@Override
	public Payload fromResponse(HttpResponseHolder response) {
		// The result is the status, ':' and the body, for example "200:hello", and always has
		// non-null text.
		return new Payload(response.getStatusCode() + ":" + new String(response.getContentBytes(), StandardCharsets.UTF_8));
	}

	@Override
	public Payload fromRequest(HttpRequestHolder request) {
		throw new UnsupportedOperationException("client side only");
	}

	@Override
	public void toResponse(Payload message, HttpResponseBuilder response) {
		throw new UnsupportedOperationException("client side only");
	}
}
