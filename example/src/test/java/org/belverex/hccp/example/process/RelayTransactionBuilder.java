/*
 * Maps every incoming message to a transaction by asking the Spring-managed base builder for the
 * bean named relay.
 */
package org.belverex.hccp.example.process;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.service.SpringManagedTransactionBuilder;
import org.belverex.hccp.platform.service.Transaction;

/**
 * Every message of RELAY is a RelayTransaction.
 */
public class RelayTransactionBuilder extends SpringManagedTransactionBuilder<RelayTransaction, Message> {

	@Override
	public Transaction createTransaction(Message message) {
		return getTransactionInstanceByBeanName("relay");
	}
}
