/*
 * Base class for typed messages. Each message carries a MessageContext, optional original bytes
 * and a close-without-response flag. Subclasses supply clone and empty, and close combines them:
 * it clones, flags the copy and gives it a fresh copy of this message's context.
 */
package org.belverex.hccp.platform.common.msg;

public abstract class Message<T extends Message> {

	/**
	 * Placeholder type returned by withoutSource; its clone and empty return null.
	 */
	static final class WithoutSourceMessage extends Message<Message> {

		private WithoutSourceMessage() {
		}

		@Override
		public Message clone() {
			return null;
		}

		@Override
		public Message empty() {
			return null;
		}

	}

	private MessageContext messageContext = null;

	private byte[] originalBytes = null;

	protected Message() {
		messageContext = new MessageContext();
	}

	@SuppressWarnings("rawtypes")
	protected Message(Message message) {
		// Copies the other message's context through MessageContext's copy constructor, so status
		// code, status message and exception tag are not carried over.
		messageContext = new MessageContext(message.getMessageContext());
	}

	public static Message withoutSource() {
		return new WithoutSourceMessage();
	}

	@SuppressWarnings("unchecked")
	public T copyContextFrom(Message message) {
		// Installs a new copied context rather than sharing the source's object, so later meta
		// changes on either message stay separate.
		setMessageContext(new MessageContext(message.getMessageContext()));
		return (T) this;
	}

	public abstract T clone();

	public abstract T empty();

	public MessageContext getMessageContext() {
		return messageContext;
	}

	public void setMessageContext(MessageContext messageContext) {
		this.messageContext = messageContext;
	}

	public byte[] getOriginalBytes() {
		return originalBytes;
	}

	public void setOriginalBytes(byte[] originalBytes) {
		this.originalBytes = originalBytes;
	}

	private boolean closed = false;

	public boolean isCloseWithoutResponse() {
		return closed;
	}

	public void closeWithoutResponse() {
		closed = true;
	}

	/**
	 * Final, so subclasses change its result only through clone; the context copy comes last and
	 * replaces whatever context the clone brought.
	 */
	public final T close() {
		@SuppressWarnings("unchecked")
		T req = (T) clone();
		req.closeWithoutResponse();
		req.copyContextFrom(this);
		return req;
	}

}
