/*
 * Test executor whose sync and async calls do nothing; manipulation sets are still created for the
 * caller to fill.
 */
package org.belverex.hccp.platform.service;

public class UnitTestJdbcPreparedStatementDataManipulationExecutor extends SqlDumpingStrategyHolder implements JdbcPreparedStatementDataManipulationExecutor {
    public UnitTestJdbcPreparedStatementDataManipulationExecutor() {
    }

    @Override
    public void async(JdbcPreparedStatementDataManipulationSet sdms) {
    }

    @Override
    public void sync(JdbcPreparedStatementDataManipulationSet sdms) {
    }

    @Override
    public JdbcPreparedStatementDataManipulationSet newManipulationSetWithoutTransaction(String serviceId, String traceNo, long timestamp) {
        // The two factory methods differ only in the final flag, false here and true in the
        // transactional variant.
        return JdbcPreparedStatementDataManipulationSet.create(serviceId, traceNo, timestamp, false);
    }

    @Override
    public JdbcPreparedStatementDataManipulationSet newManipulationSetWithTransaction(String serviceId, String traceNo, long timestamp) {
        return JdbcPreparedStatementDataManipulationSet.create(serviceId, traceNo, timestamp, true);
    }
}
