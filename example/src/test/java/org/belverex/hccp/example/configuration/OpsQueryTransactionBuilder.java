/*
 * Registered as opsQueryTransactionBuilder, it ignores the message and resolves the transaction by
 * the bean name "opsQuery", the same value as the @PlatformTransaction annotation on
 * OpsQueryTransaction.
 */
package org.belverex.hccp.example.configuration;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.service.SpringManagedTransactionBuilder;
import org.belverex.hccp.platform.service.Transaction;
import org.springframework.stereotype.Component;

/**
 * 每条消息取一个新的ops查询交易
 */
@Component("opsQueryTransactionBuilder")
public class OpsQueryTransactionBuilder extends SpringManagedTransactionBuilder<OpsQueryTransaction, Message> {

	@Override
	public Transaction createTransaction(Message message) {
		return getTransactionInstanceByBeanName("opsQuery");
	}
}
