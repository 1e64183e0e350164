/*
 * Maps every incoming message to a transaction by asking the Spring-managed base builder for the
 * bean named dataTx; the message itself is never inspected.
 */
package org.belverex.hccp.example.data;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.service.SpringManagedTransactionBuilder;
import org.belverex.hccp.platform.service.Transaction;
import org.springframework.stereotype.Component;

/**
 * 每条消息取一个新的数据访问交易
 */
@Component("dataTransactionBuilder")
public class DataTransactionBuilder extends SpringManagedTransactionBuilder<DataTransaction, Message> {

	@Override
	public Transaction createTransaction(Message message) {
		return getTransactionInstanceByBeanName("dataTx");
	}
}
