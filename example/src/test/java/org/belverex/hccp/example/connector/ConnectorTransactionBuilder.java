package org.belverex.hccp.example.connector;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.service.SpringManagedTransactionBuilder;
import org.belverex.hccp.platform.service.Transaction;

/**
 * Every platform message gets a new ConnectorTransaction; every proxied payload a new PeerTransaction.
 */
public class ConnectorTransactionBuilder extends SpringManagedTransactionBuilder<Transaction, Message> {

	@Override
	public Transaction createTransaction(Message message) {
		return getTransactionInstanceByBeanName(message instanceof Payload ? "peer" : "connector");
	}
}
