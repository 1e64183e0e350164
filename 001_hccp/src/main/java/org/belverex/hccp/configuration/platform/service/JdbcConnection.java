/*
 * Read-only view of the JDBC connection and pool settings held by JdbcConnectionCI.
 */
package org.belverex.hccp.configuration.platform.service;

public interface JdbcConnection {
	String getDriverClassName();

	String getUri();

	String getUserName();

	String getPassword();

	/**
	 * 连接池InitialSize
	 */
	Integer getPoolInitialSize();
	
	/**
	 * 连接池maxActive
	 */
	Integer getPoolMaxActive();
	
	/**
	 * 连接检测SQL语句
	 */
	String getValidationQuery();
}
