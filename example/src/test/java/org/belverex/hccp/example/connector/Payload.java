package org.belverex.hccp.example.connector;

import org.belverex.hccp.platform.common.msg.Message;

/**
 * A text payload of the byte connectors; its empty() answer (a failure reply) carries no text.
 */
public class Payload extends Message<Payload> {

	private final String text;

	public Payload(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public Payload clone() {
		return new Payload(text).copyContextFrom(this);
	}

	@Override
	public Payload empty() {
		return new Payload(null);
	}
}
