/*
 * Casts the message to Payload, so only payload messages may be routed here. "boom" throws before
 * finish() is reached. Any other text is finished as a new Payload, for example "abc" becomes
 * "proxied:abc".
 */
package org.belverex.hccp.example.connector;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.tx.PlatformTransaction;
import org.belverex.hccp.platform.common.tx.TransactionResult;
import org.belverex.hccp.platform.service.ApplicationTransaction;

/**
 * The second service behind its proxy-tcp-listener: answers "proxied:" + text; "boom" throws.
 */
@PlatformTransaction("peer")
public class PeerTransaction extends ApplicationTransaction<Message> {

	@Override
	protected void start(Message message) {
		String text = ((Payload) message).getText();
		if ("boom".equals(text)) {
			throw new IllegalStateException("boom");
		}
		// finish receives the new Payload, not the incoming message.
		finish(new Payload("proxied:" + text), "peer");
	}

	@Override
	protected String getTransactionCode() {
		return "PEER";
	}

	@Override
	protected String getTransactionName() {
		return "代理对端";
	}

	@Override
	protected void determineTransactionResult(Message message) {
		setTransactionResult(TransactionResult.SUCCESS);
	}
}
