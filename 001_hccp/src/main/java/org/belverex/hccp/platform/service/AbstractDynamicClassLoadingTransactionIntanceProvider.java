/*
 * Turns a transaction name into a fresh Transaction object. Subclasses map the name to a class,
 * and getTransaction creates an instance through its no-argument constructor. A null class or any
 * Throwable during creation becomes a ServiceException that names the transaction.
 */
package org.belverex.hccp.platform.service;

public abstract class AbstractDynamicClassLoadingTransactionIntanceProvider
		implements TransactionInstanceProvider {

	protected abstract Class<? extends Transaction> getTransactionClass(String transactionName);

	protected <T extends Transaction> T getTransaction(String transactionName) {
		Class transactionClass = null;

		if ((transactionClass = getTransactionClass(transactionName)) == null) {
			throw new ServiceException("Can't resolve Class for transaction:" + transactionName);
		} else {
			try {
				// Class.newInstance needs an accessible no-argument constructor. The cast to T is
				// unchecked, so a wrong subtype only fails later at the caller's assignment.
				return (T) transactionClass.newInstance();
			} catch (Throwable e) {
				throw new ServiceException("Can't instantiate Class for transaction:" + transactionName);
			}
		}
	}

}
