/*
 * Contract for transaction queues that also report spare capacity.
 */
package org.belverex.hccp.platform.service;

abstract class TransactionExecutorBase {

    abstract void submit(Transaction transaction, ExceptionHandler exceptionHandler, String traceNo);

    abstract boolean hasAvailableCapacity();

}
