/*
 * Callback that binds parameter values onto a PreparedStatement and may throw SQLException.
 */
package org.belverex.hccp.platform.service;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface JdbcSqlStatementParametersSetter {
	
	void setParameters(PreparedStatement ps) throws SQLException;
	
}
