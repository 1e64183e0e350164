/*
 * Supplies SQL statement text through a single getStatement method.
 */
package org.belverex.hccp.platform.service;

public interface JdbcSqlStatementSupplier {
	
	String getStatement();
	
}
