/*
 * Accepts a transaction with its exception handler and trace number for execution.
 */
package org.belverex.hccp.platform.service;

public interface TransactionExecutor {
    void submit(Transaction transaction, ExceptionHandler exceptionHandler, String traceNo);
}
