/*
 * Runs manipulation sets synchronously or asynchronously, and creates new sets, with or without a
 * transaction, from a service id, trace number and timestamp.
 */
package org.belverex.hccp.platform.service;

public interface JdbcPreparedStatementDataManipulationExecutor {
	
	void async(JdbcPreparedStatementDataManipulationSet dataSet);
	
	void sync(JdbcPreparedStatementDataManipulationSet dataSet);
	
	JdbcPreparedStatementDataManipulationSet newManipulationSetWithoutTransaction(final String serviceId,final String traceNo,final long timestamp);
	
	JdbcPreparedStatementDataManipulationSet newManipulationSetWithTransaction(final String serviceId,final String traceNo,final long timestamp);
	
}
