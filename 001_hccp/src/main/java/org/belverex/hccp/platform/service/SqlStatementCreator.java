/*
 * Empty base that combines Spring's PreparedStatementCreator and SqlProvider contracts for
 * statements used within this package.
 */
package org.belverex.hccp.platform.service;

import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.SqlProvider;

abstract class SqlStatementCreator
		implements PreparedStatementCreator, SqlProvider {

	
}
