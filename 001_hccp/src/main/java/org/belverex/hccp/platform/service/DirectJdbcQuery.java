/*
 * Runs each query straight through JdbcTemplate with no caching, so every call reaches the
 * database and returns whatever JdbcTemplate returns. Each method forwards its arguments unchanged
 * to the matching JdbcTemplate overload, and any DataAccessException passes to the caller. Besides
 * the SQL forms, it offers a PreparedStatementCreator form and list queries that return each row
 * as a map.
 */
package org.belverex.hccp.platform.service;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;

class DirectJdbcQuery implements JdbcDirectQuery {
	/**
	 * Set once in the constructor and shared by all calls.
	 */
	private JdbcTemplate jdbcTemplate;
	
	DirectJdbcQuery(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	
	@Override
	public <T> T queryForObject(String sql, RowMapper<T> rowMapper)
			throws DataAccessException {
		// JdbcTemplate.queryForObject throws EmptyResultDataAccessException when there is no row
		// and IncorrectResultSizeDataAccessException when there is more than one; the same holds
		// for every queryForObject overload here.
		return jdbcTemplate.queryForObject(sql, rowMapper);
	}

	@Override
	public <T> T queryForObject(String sql, Class<T> requiredType)
			throws DataAccessException {
		return jdbcTemplate.queryForObject(sql, requiredType);
	}

	@Override
	public <T> List<T> queryForList(PreparedStatementCreator psc,
			RowMapper<T> rowMapper) throws DataAccessException {
		// The caller's PreparedStatementCreator builds and binds the statement; JdbcTemplate runs
		// it and maps each row.
		return jdbcTemplate.query(psc, rowMapper);
	}

	@Override
	public <T> List<T> queryForList(String sql, Object[] args, int[] argTypes,
			RowMapper<T> rowMapper) throws DataAccessException {
		// argTypes gives the java.sql.Types code for each argument, matched by position.
		return jdbcTemplate.query(sql, args, argTypes, rowMapper);
	}

	@Override
	public <T> List<T> queryForList(String sql, Object[] args,
			RowMapper<T> rowMapper) throws DataAccessException {
		return jdbcTemplate.query(sql, args, rowMapper);
	}

	@Override
	public <T> List<T> queryForList(String sql, RowMapper<T> rowMapper)
			throws DataAccessException {
		return jdbcTemplate.query(sql, rowMapper);
	}

	@Override
	public <T> List<T> queryForList(String sql, RowMapper<T> rowMapper,
			Object... args) throws DataAccessException {
		return jdbcTemplate.query(sql, rowMapper, args);
	}

	@Override
	public <T> T queryForObject(String sql, Object[] args, int[] argTypes,
			RowMapper<T> rowMapper) throws DataAccessException {
		return jdbcTemplate.queryForObject(sql, args, argTypes, rowMapper);
	}

	@Override
	public <T> T queryForObject(String sql, Object[] args,
			RowMapper<T> rowMapper) throws DataAccessException {
		return jdbcTemplate.queryForObject(sql, args, rowMapper);
	}

	@Override
	public <T> T queryForObject(String sql, RowMapper<T> rowMapper,
			Object... args) throws DataAccessException {
		return jdbcTemplate.queryForObject(sql, rowMapper, args);
	}

	@Override
	public <T> T queryForObject(String sql, Object[] args, int[] argTypes,
			Class<T> requiredType) throws DataAccessException {
		return jdbcTemplate.queryForObject(sql, args, argTypes, requiredType);
	}

	@Override
	public <T> T queryForObject(String sql, Object[] args, Class<T> requiredType)
			throws DataAccessException {
		return jdbcTemplate.queryForObject(sql, args, requiredType);
	}

	@Override
	public <T> T queryForObject(String sql, Class<T> requiredType,
			Object... args) throws DataAccessException {
		return jdbcTemplate.queryForObject(sql, requiredType, args);
	}

	@Override
	public List<Map<String, Object>> queryForList(String sql, Object[] args,
			int[] argTypes) throws DataAccessException {
		// Each row comes back as one map from column name to column value; a query that returns no
		// rows gives an empty list.
		return jdbcTemplate.queryForList(sql, args, argTypes);
	}

	@Override
	public List<Map<String, Object>> queryForList(String sql, Object... args)
			throws DataAccessException {
		return jdbcTemplate.queryForList(sql, args);
	}

}
