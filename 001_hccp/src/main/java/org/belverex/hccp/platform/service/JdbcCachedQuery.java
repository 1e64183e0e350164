package org.belverex.hccp.platform.service;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/** Simple "shortcut" methods for querying basic result objects.
 */
public interface JdbcCachedQuery {
	
	<T> List<T> queryForList(String sql, Object[] args, int[] argTypes,
			RowMapper<T> rowMapper)
			throws DataAccessException;
	
	<T> List<T> queryForList(String sql, Object[] args,
			RowMapper<T> rowMapper) throws DataAccessException;
	
	<T> List<T> queryForList(String sql, RowMapper<T> rowMapper)
			throws DataAccessException;
	
	<T> List<T> queryForList(String sql, RowMapper<T> rowMapper,
			Object... args) throws DataAccessException;
	
	<T> T queryForObject(String sql, RowMapper<T> rowMapper)
			throws DataAccessException;
	
	<T> T queryForObject(String sql, Class<T> requiredType)
			throws DataAccessException;
	
	<T> T queryForObject(String sql, Object[] args, int[] argTypes,
			RowMapper<T> rowMapper) throws DataAccessException;
	
	<T> T queryForObject(String sql, Object[] args, RowMapper<T> rowMapper)
			throws DataAccessException;
	
	<T> T queryForObject(String sql, RowMapper<T> rowMapper, Object... args)
			throws DataAccessException;
	
	<T> T queryForObject(String sql, Object[] args, int[] argTypes,
			Class<T> requiredType) throws DataAccessException;
	
	<T> T queryForObject(String sql, Object[] args, Class<T> requiredType)
			throws DataAccessException;
	
	<T> T queryForObject(String sql, Class<T> requiredType, Object... args)
			throws DataAccessException;
	
}
