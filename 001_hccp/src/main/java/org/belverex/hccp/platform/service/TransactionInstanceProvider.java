/*
 * Looks up a Transaction instance by service class name, typed by the caller.
 */
package org.belverex.hccp.platform.service;

public interface TransactionInstanceProvider {

    <T extends Transaction> T getTransactionInstance(String serviceClassName);
}
