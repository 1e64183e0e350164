/*
 * Builds the Transaction that will handle a given message type.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

public interface TransactionBuilder<T extends Message> {
    Transaction createTransaction(T message);
}
