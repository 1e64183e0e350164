/*
 * Supplies SQL text and binds its parameters onto a given PreparedStatement.
 */
package org.belverex.hccp.platform.service;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface JdbcPreparedStatementDataManipulationBuilder {
	
	String getSqlStatement();
	
	void setSqlParameters(PreparedStatement ps) throws SQLException;
	
}
