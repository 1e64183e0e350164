package org.belverex.hccp.example.listeners;

import org.belverex.hccp.platform.common.msg.Message;

/**
 * A text message; its empty() answer (the failure reply) carries no text.
 */
public class TextMessage extends Message<TextMessage> {

	private final String text;

	public TextMessage(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public TextMessage clone() {
		return new TextMessage(text).copyContextFrom(this);
	}

	@Override
	public TextMessage empty() {
		return new TextMessage(null);
	}
}
