/*
 * Echoes the request's "text" into the response in two stages. start logs the text and calls
 * reply, and reply copies the text and finishes with outcome "reply". Every run is reported as
 * SUCCESS.
 */
package org.belverex.hccp.example.dev;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.tx.PlatformTransaction;
import org.belverex.hccp.platform.common.tx.Stage;
import org.belverex.hccp.platform.common.tx.TransactionResult;
import org.belverex.hccp.platform.service.ApplicationTransaction;

/**
 * 两步回显交易: start读请求, reply写应答
 */
@PlatformTransaction("stagedEcho")
public class StagedEchoTransaction extends ApplicationTransaction<Message> {

	@Stage
	@Override
	protected void start(Message message) {
		logger().normal().info("echo " + ((PlatformMessage) message).visitor().getRequest().getValue("text", false));
		// The second stage runs inside start, so an exception from an overriding reply comes out
		// of start.
		reply(message);
	}

	@Stage
	protected void reply(Message message) {
		PlatformMessage m = (PlatformMessage) message;
		m.builder().getResponse().newValue("text").set(m.visitor().getRequest().getValue("text", false));
		finish(message, "reply");
	}

	@Override
	protected String getTransactionCode() {
		return "STAGED";
	}

	@Override
	protected String getTransactionName() {
		return "分步回显";
	}

	@Override
	protected void determineTransactionResult(Message message) {
		setTransactionResult(TransactionResult.SUCCESS);
	}
}
