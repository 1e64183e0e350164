/*
 * Connector context that also carries a transaction name. setTransactionName returns the context
 * so calls can be chained. transactionNameOf reads the name from any ConnectorContext and gives
 * null when the context is not of this kind.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.msg.Message;

class ConnectorContextHolder<T extends Message> extends ConnectorContextImpl<T> {

	private String transactionName = null;

	final ConnectorContext<T> setTransactionName(String transactionName) {
		this.transactionName = transactionName;
		return this;
	}

	final String getTransactionName() {
		return this.transactionName;
	}

	static String transactionNameOf(ConnectorContext context) {
		if (context instanceof ConnectorContextHolder) {
			return ((ConnectorContextHolder) context).transactionName;
		} else {
			return null;
		}
	}

}
