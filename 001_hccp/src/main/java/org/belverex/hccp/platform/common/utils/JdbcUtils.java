/*
 * Reads columns by name from a JDBC ResultSet and substitutes a caller-given or built-in default
 * when the column holds SQL NULL. It also supplies Spring RowMapper adapters that turn one column
 * of each row into a String or Integer list element. String readers trim by default, and the
 * optional string variants also swallow lookup errors.
 */
package org.belverex.hccp.platform.common.utils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.jdbc.core.RowMapper;

public class JdbcUtils {
	/**
	 * Fallback for getTimestamp when no default is passed; parsed once at class load.
	 */
	private static Timestamp defaultTimestamp;

	static {
		defaultTimestamp = Timestamp.valueOf("1900-1-1 00:00:00");
	}

	private JdbcUtils() {
	}

	/**
	 * Yields the trimmed column text for each row, or null where the column is NULL.
	 */
	public static class StringListRowMapper implements RowMapper<String> {
		private final String column;

		public StringListRowMapper(String column) {
			this.column = column;
		}

		@Override
		public String mapRow(ResultSet rs, int rowNum) throws SQLException {
			return JdbcUtils.getString(rs, this.column, null);
		}
	}

	/**
	 * Yields the column's int for each row, with NULL mapped to 0 rather than null.
	 */
	public static class IntegerListRowMapper implements RowMapper<Integer> {
		private final String column;
		
		public IntegerListRowMapper(String column) {
			this.column = column;
		}

		@Override
		public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
			return JdbcUtils.getInt(rs, this.column, 0);
		}
	}
	
	public static String getString(ResultSet rs, String columnName, String defaultValue) throws SQLException {
		return getString(rs, columnName, defaultValue, true);
	}

	public static String getString(ResultSet rs, String columnName, String defaultValue, boolean trim) throws SQLException {
		String value = rs.getString(columnName);
		if (value == null)
			return defaultValue;
		if (trim)
			return value.trim();
		return value;
	}
	
	public static String getOptionalString(ResultSet rs, String columnName, String defaultValue) {
		return getOptionalString(rs, columnName, defaultValue, true);
	}
	
	public static String getOptionalString(ResultSet rs, String columnName, String defaultValue, boolean trim) {
		try {
			String value = rs.getString(columnName);
			if (value == null)
				return defaultValue;
			if (trim)
				return value.trim();
			return value;
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	public static int getInt(ResultSet rs, String columnName) throws SQLException {
		return getInt(rs, columnName, 0);
	}
	
	public static int getInt(ResultSet rs, String columnName, int defaultValue) throws SQLException {
		// NULL is tested through getObject first because getInt returns 0 for SQL NULL, which
		// would hide a default such as -1.
		Object value = rs.getObject(columnName);
		if (value == null)
			return defaultValue;
		return rs.getInt(columnName);
	}
		
	public static long getLong(ResultSet rs, String columnName) throws SQLException {
		return getLong(rs, columnName, 0L);
	}
	
	public static long getLong(ResultSet rs, String columnName, long defaultValue) throws SQLException {
		// Same NULL check as getInt, since getLong also reports NULL as 0.
		Object value = rs.getObject(columnName);
		if (value == null)
			return defaultValue;
		return rs.getLong(columnName);
	}
		
	public static double getDouble(ResultSet rs, String columnName) throws SQLException {
		return getDouble(rs, columnName, 0D);
	}
	
	public static double getDouble(ResultSet rs, String columnName, double defaultValue) throws SQLException {
		Object value = rs.getObject(columnName);
		if (value == null)
			return defaultValue;
		return rs.getDouble(columnName);
	}

	public static BigDecimal getDecimal(ResultSet rs, String columnName) throws SQLException {
		return getDecimal(rs, columnName, BigDecimal.ZERO);
	}
	
	public static BigDecimal getDecimal(ResultSet rs, String columnName, BigDecimal defaultValue) throws SQLException {
		Object value = rs.getObject(columnName);
		if (value == null)
			return defaultValue;
		// getBigDecimal already returns null for NULL, so the check serves to supply the default,
		// e.g. BigDecimal.ZERO from the three-argument overload above.
		return rs.getBigDecimal(columnName);
	}
		
	public static Timestamp getTimestamp(ResultSet rs, String columnName) throws SQLException {
		return getTimestamp(rs, columnName, defaultTimestamp);
	}
	
	public static Timestamp getTimestamp(ResultSet rs, String columnName, Timestamp defaultValue) throws SQLException {
		Object value = rs.getObject(columnName);
		if (value == null)
			return defaultValue;
		return rs.getTimestamp(columnName);
	}
}
