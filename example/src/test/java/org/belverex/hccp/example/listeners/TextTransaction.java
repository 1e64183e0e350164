/*
 * Answers a text with "text@traceNo" for both TextMessage and PlatformMessage input. The text
 * comes either from the message itself or from the request's "text" value. A TextMessage gets a
 * new TextMessage back, while a platform message gets "text" set in its own response. "boom"
 * throws, "slow" first parks the thread for 1 s, and every finished run reports SUCCESS.
 */
package org.belverex.hccp.example.listeners;

import java.util.concurrent.locks.LockSupport;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.tx.PlatformTransaction;
import org.belverex.hccp.platform.common.tx.TransactionResult;
import org.belverex.hccp.platform.service.ApplicationTransaction;

/**
 * Answers "text@traceNo" (platform messages: the response's text); "boom" throws, "slow" takes 1 s.
 */
@PlatformTransaction("text")
public class TextTransaction extends ApplicationTransaction<Message> {

	@Override
	protected void start(Message message) {
		String text = message instanceof TextMessage ? ((TextMessage) message).getText()
				: ((PlatformMessage) message).visitor().getRequest().getValue("text", false);
		PLOG.normal.info("TEXT-TX {}", text);
		if ("boom".equals(text)) {
			throw new IllegalStateException("boom");
		}
		if ("slow".equals(text)) {
			LockSupport.parkNanos(1_000_000_000L);
		}
		if (message instanceof TextMessage) {
			// e.g. "hi" with trace number 42 is answered with "hi@42", in a new message rather
			// than the incoming one.
			finish(new TextMessage(text + "@" + getTraceNo()), "text");
		} else {
			((PlatformMessage) message).builder().getResponse().newValue("text").set(text + "@" + getTraceNo());
			finish(message, "text");
		}
	}

	@Override
	protected String getTransactionCode() {
		return "TEXT";
	}

	@Override
	protected String getTransactionName() {
		return "文本";
	}

	@Override
	protected void determineTransactionResult(Message message) {
		setTransactionResult(TransactionResult.SUCCESS);
	}
}
