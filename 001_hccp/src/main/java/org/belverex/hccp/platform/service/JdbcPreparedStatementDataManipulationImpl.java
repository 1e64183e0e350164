/*
 * One manipulation: an SQL supplier and an optional parameter setter, set fluently.
 * createPreparedStatement prepares the supplied SQL and binds parameters for JdbcTemplate, while
 * getParameters runs the same setter again against a recording proxy, so bound values can be read
 * without a connection.
 */
package org.belverex.hccp.platform.service;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 预编译语句数据操作: SQL由supplier提供, 参数由setter绑定
 */
final class JdbcPreparedStatementDataManipulationImpl implements JdbcPreparedStatementDataManipulation {

	private JdbcSqlStatementSupplier sqlSupplier = null;
	private JdbcSqlStatementParametersSetter parametersSetter = null;

	@Override
	public JdbcPreparedStatementDataManipulation sql(JdbcSqlStatementSupplier sql) {
		this.sqlSupplier = sql;
		return this;
	}

	@Override
	public JdbcPreparedStatementDataManipulation parameter(JdbcSqlStatementParametersSetter parameter) {
		this.parametersSetter = parameter;
		return this;
	}

	JdbcSqlStatementSupplier getSqlSupplier() {
		return this.sqlSupplier;
	}

	@Override
	public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
		final PreparedStatement ps = con.prepareStatement(getSql());
		// A manipulation without a parameter setter runs its SQL as is.
		if (this.parametersSetter != null) {
			try {
				this.parametersSetter.setParameters(ps);
			} catch (SQLException | RuntimeException e) {
				try {
					// Closing keeps a failed bind from leaking the statement; a close failure is
					// attached as suppressed so the binding error propagates.
					ps.close();
				} catch (SQLException closeEx) {
					e.addSuppressed(closeEx);
				}
				throw e;
			}
		}
		return ps;
	}

	@Override
	public String getSql() {
		// Asks the supplier on each call; with no sql set this throws NullPointerException.
		return this.sqlSupplier.getStatement();
	}

	/**
	 * Runs the parameter setter against a recording statement and returns the bound values by
	 * parameter index (setNull records null).
	 */
	@Override
	public Map<Integer, Object> getParameters() {
		final Map<Integer, Object> parameters = new TreeMap<Integer, Object>();
		if (this.parametersSetter == null) {
			return parameters;
		}
		final PreparedStatement recorder = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {PreparedStatement.class}, (proxy, method, args) -> {
					// Records any set method whose first of at least two arguments is an Integer
					// index; e.g. setString(1, "a") and setNull(2, Types.INTEGER) give {1=a,
					// 2=null}, and a later set on one index overwrites it.
					if (method.getName().startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
						parameters.put((Integer) args[0], "setNull".equals(method.getName()) ? null : args[1]);
					}
					// Every call returns null, so calling a method with a primitive result on the
					// recorder throws NullPointerException.
					return null;
				});
		try {
			this.parametersSetter.setParameters(recorder);
		} catch (SQLException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		return parameters;
	}
}
