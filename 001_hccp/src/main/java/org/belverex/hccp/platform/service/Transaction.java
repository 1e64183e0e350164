/*
 * Work started by exec that also reports its trace number and logger.
 */
package org.belverex.hccp.platform.service;

public interface Transaction {
    void exec();

    String getTraceNo();

    ManagedLogger logger();
}
