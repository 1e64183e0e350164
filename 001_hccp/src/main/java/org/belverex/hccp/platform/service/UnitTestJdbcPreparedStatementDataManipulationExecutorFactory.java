/*
 * Static factory that returns a new unit-test executor on each call, typed as the executor
 * interface.
 */
package org.belverex.hccp.platform.service;

public class UnitTestJdbcPreparedStatementDataManipulationExecutorFactory {
    public UnitTestJdbcPreparedStatementDataManipulationExecutorFactory() {
    }

    public static JdbcPreparedStatementDataManipulationExecutor createInstance() {
        JdbcPreparedStatementDataManipulationExecutor executor = new UnitTestJdbcPreparedStatementDataManipulationExecutor();
        return executor;
    }
}
