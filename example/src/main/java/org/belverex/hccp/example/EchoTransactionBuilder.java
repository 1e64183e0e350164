/*
 * Spring component whose createTransaction ignores the message and fetches the bean named echo,
 * the same name that EchoTransaction's PlatformTransaction annotation carries.
 */
package org.belverex.hccp.example;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.service.SpringManagedTransactionBuilder;
import org.belverex.hccp.platform.service.Transaction;
import org.springframework.stereotype.Component;

/**
 * 每条消息取一个新的回显交易
 */
@Component("echoTransactionBuilder")
public class EchoTransactionBuilder extends SpringManagedTransactionBuilder<EchoTransaction, Message> {

	@Override
	public Transaction createTransaction(Message message) {
		return getTransactionInstanceByBeanName("echo");
	}
}
