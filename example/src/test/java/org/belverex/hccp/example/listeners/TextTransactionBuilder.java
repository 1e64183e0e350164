/*
 * Maps every incoming message to a transaction by asking the Spring-managed base builder for the
 * bean named text.
 */
package org.belverex.hccp.example.listeners;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.service.SpringManagedTransactionBuilder;
import org.belverex.hccp.platform.service.Transaction;

/**
 * Every message gets a new TextTransaction.
 */
public class TextTransactionBuilder extends SpringManagedTransactionBuilder<TextTransaction, Message> {

	@Override
	public Transaction createTransaction(Message message) {
		return getTransactionInstanceByBeanName("text");
	}
}
