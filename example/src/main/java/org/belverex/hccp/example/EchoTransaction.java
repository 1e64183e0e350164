/*
 * Transaction registered as echo that copies the request's text value into the response's text
 * value. It finishes the message with echo and always sets the result to SUCCESS.
 */
package org.belverex.hccp.example;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.tx.PlatformTransaction;
import org.belverex.hccp.platform.common.tx.TransactionResult;
import org.belverex.hccp.platform.service.ApplicationTransaction;

/**
 * 回显交易: 把请求中的text放入应答
 */
@PlatformTransaction("echo")
public class EchoTransaction extends ApplicationTransaction<Message> {

	@Override
	protected void start(Message message) {
		// The cast expects the platform to pass a PlatformMessage; any other Message type throws
		// ClassCastException here.
		PlatformMessage m = (PlatformMessage) message;
		m.builder().getResponse().newValue("text").set(m.visitor().getRequest().getValue("text", false));
		finish(message, "echo");
	}

	@Override
	protected String getTransactionCode() {
		return "ECHO";
	}

	@Override
	protected String getTransactionName() {
		return "回显";
	}

	@Override
	protected void determineTransactionResult(Message message) {
		setTransactionResult(TransactionResult.SUCCESS);
	}
}
