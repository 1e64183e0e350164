/*
 * Maps every incoming message to a transaction by asking the Spring-managed base builder for the
 * bean named stagedEcho.
 */
package org.belverex.hccp.example.dev;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.service.SpringManagedTransactionBuilder;
import org.belverex.hccp.platform.service.Transaction;

/**
 * 每条消息取一个新的两步回显交易
 */
public class StagedEchoBuilder extends SpringManagedTransactionBuilder<StagedEchoTransaction, Message> {

	@Override
	public Transaction createTransaction(Message message) {
		return getTransactionInstanceByBeanName("stagedEcho");
	}
}
