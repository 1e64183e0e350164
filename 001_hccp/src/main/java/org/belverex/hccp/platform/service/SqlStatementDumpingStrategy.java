/*
 * Receives a stamp, an SQL data manipulation and a throwable to dump.
 */
package org.belverex.hccp.platform.service;

public interface SqlStatementDumpingStrategy {
    void dump(DataManipulationStamp stamp, SqlStatementDataManipulation dataManipulation, Throwable throwable);
}
