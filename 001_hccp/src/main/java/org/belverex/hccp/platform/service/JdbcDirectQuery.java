/*
 * Declares query methods whose signatures match Spring JdbcTemplate's queryForObject and
 * queryForList overloads. They take SQL with positional arguments, optional java.sql.Types codes
 * in argTypes, and either a RowMapper or a required result type. One overload takes a
 * PreparedStatementCreator instead of SQL text.
 */
package org.belverex.hccp.platform.service;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;

/** Simple "shortcut" methods for querying basic result objects without access Cache.
 */
public interface JdbcDirectQuery {
	
	<T> T queryForObject(String sql, RowMapper<T> rowMapper) throws DataAccessException;

	<T> T queryForObject(String sql, Class<T> requiredType) throws DataAccessException;

	<T> List<T> queryForList(PreparedStatementCreator psc, RowMapper<T> rowMapper) throws DataAccessException;

	<T> List<T> queryForList(String sql, Object[] args, int[] argTypes, RowMapper<T> rowMapper) throws DataAccessException;

	<T> List<T> queryForList(String sql, Object[] args, RowMapper<T> rowMapper) throws DataAccessException;

	<T> List<T> queryForList(String sql, RowMapper<T> rowMapper) throws DataAccessException;

	<T> List<T> queryForList(String sql, RowMapper<T> rowMapper, Object... args) throws DataAccessException;

	<T> T queryForObject(String sql, Object[] args, int[] argTypes, RowMapper<T> rowMapper) throws DataAccessException;

	<T> T queryForObject(String sql, Object[] args, RowMapper<T> rowMapper) throws DataAccessException;

	<T> T queryForObject(String sql, RowMapper<T> rowMapper, Object... args) throws DataAccessException;

	<T> T queryForObject(String sql, Object[] args, int[] argTypes, Class<T> requiredType) throws DataAccessException;

	<T> T queryForObject(String sql, Object[] args, Class<T> requiredType) throws DataAccessException;

	<T> T queryForObject(String sql, Class<T> requiredType, Object... args) throws DataAccessException;

	/**
	 * The matching JdbcTemplate signature returns one column-name-to-value map per row.
	 */
	List<Map<String, Object>> queryForList(String sql, Object[] args, int[] argTypes) throws DataAccessException;

	/**
	 * A call whose first variadic argument is a RowMapper resolves to the RowMapper overload,
	 * because Java picks the most specific applicable signature.
	 */
	List<Map<String, Object>> queryForList(String sql, Object... args) throws DataAccessException;
	
}
