/*
 * Abstract callbacks that record a transaction as succeeded or failed.
 */
package org.belverex.hccp.platform.service;

abstract class TransactionResultRecorder {

	abstract void recordSuccess(BaseTransaction transaction);
	
	abstract void recordFailure(BaseTransaction transaction);
}
