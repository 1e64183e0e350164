/*
 * Fluent manipulation whose sql and parameter setters return itself for chaining; it also serves
 * as a Spring PreparedStatementCreator and SqlProvider.
 */
package org.belverex.hccp.platform.service;

import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.SqlProvider;

public interface JdbcPreparedStatementDataManipulation extends SqlStatementDataManipulation, PreparedStatementCreator, SqlProvider {
	
	JdbcPreparedStatementDataManipulation sql(JdbcSqlStatementSupplier sql);
	
	JdbcPreparedStatementDataManipulation parameter(JdbcSqlStatementParametersSetter parameter);
	
}
