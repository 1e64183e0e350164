/*
 * Caches JdbcTemplate query results so that repeated calls with the same SQL and arguments skip
 * the database until the entry expires. Every method first builds a SHA-1 hex key. On a hit it
 * returns the stored value; on a miss it runs the matching JdbcTemplate call and stores any
 * non-null result. List methods build keys with buildListKey and object methods with
 * buildObjectKey, and the two use different prefixes, so a list result and a single value never
 * share an entry. All methods use the one shared cache map.
 */
package org.belverex.hccp.platform.service;

import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Keeps query results in memory, keyed by a SHA-1 of the SQL and its arguments. An entry expires
 * ttlSecond after it was put, and past capacity entries the least recently used are dropped.
 */
class CachedJdbcQuery implements JdbcCachedQuery {
	/**
	 * Runs the query on each miss. A DataAccessException from it passes straight to the caller and
	 * leaves the cache unchanged.
	 */
	private final JdbcTemplate jdbcTemplate;
	/**
	 * This is a view of the Guava cache: reads and writes go through to it, so expiry and the size
	 * limit apply to containsKey, get and put here.
	 */
	private final Map<String,Object> cache;
	
	/**
	 * Defaults to a 30-second lifetime and room for 10000 entries.
	 */
	CachedJdbcQuery(JdbcTemplate jdbcTemplate) {
		this(jdbcTemplate,30,
				10000);
	}
	
	CachedJdbcQuery(JdbcTemplate jdbcTemplate, int ttlSecond, int capacity) {
		this.jdbcTemplate = jdbcTemplate;
		this.cache = CacheBuilder.newBuilder().expireAfterWrite(ttlSecond, TimeUnit.SECONDS).maximumSize(capacity).<String,Object>build().asMap();
	}
	
	/**
	 * Builds the key for single-value queries; callers prepend the row mapper or required type
	 * class name to the SQL. For Integer, SQL s and args [7, null], the hashed text is
	 * JCQ:KEY:OBJ:java.lang.Integer:s:1#7:-: and the key is its 40-character SHA-1 hex.
	 */
	private String buildObjectKey(String sqlStatement, Object[] args) {
		StringBuilder sb = new StringBuilder();
		sb.append("JCQ:KEY:OBJ:");
		sb.append(sqlStatement).append(':');
		// Null arguments are marked with '-' and every other argument is prefixed with its length,
		// then all are joined with ':'. So [x, null] and [null, x] give different keys, and one
		// argument "a:b" does not match the two arguments a and b.
		if(args!= null) {
			for(Object arg: args) {
				if(arg != null) {
					String s = arg.toString();
					sb.append(s.length()).append('#').append(s).append(':');
				} else {
					sb.append('-').append(':');
				}
			}
		}
		// getBytes uses the platform default charset, so non-ASCII SQL or arguments are hashed in
		// that encoding.
		return DigestUtils.sha1Hex(sb.toString().getBytes());
	}

	/**
	 * Uses the same argument encoding as buildObjectKey under a separate prefix.
	 */
	private String buildListKey(String sqlStatement, Object[] args) {
		StringBuilder sb = new StringBuilder();
		sb.append("JCQ:KEY:LST:");
		sb.append(sqlStatement).append(':');
		if(args!= null) {
			for(Object arg: args) {
				if(arg != null) {
					String s = arg.toString();
					sb.append(s.length()).append('#').append(s).append(':');
				} else {
					sb.append('-').append(':');
				}
			}
		}
		return DigestUtils.sha1Hex(sb.toString().getBytes());
	}

	
	@Override
	public <T> List<T> queryForList(String sql, Object[] args, int[] argTypes, RowMapper<T> rowMapper) throws DataAccessException {
		// The key covers only the SQL and the toString of each argument; neither argTypes nor the
		// row mapper is part of it.
		String key = buildListKey(sql,args);
		if(cache.containsKey(key)) {
			// The stored list is returned as is, not copied here, so every hit on this key gets
			// the same list instance.
			return (List<T>) cache.get(key);
		} else {
			List<T> result = null;
			// The cache map rejects null values, so a null result is not cached and runs again
			// next time.
			if((result = jdbcTemplate.query(sql, args, argTypes, rowMapper)) != null) {
				cache.put(key, result);
				return result;
			}
			return null;
		}
	}

	@Override
	public <T> List<T> queryForList(String sql, Object[] args, RowMapper<T> rowMapper) throws DataAccessException {
		String key = buildListKey(sql,args);
		if(cache.containsKey(key)) {
			return (List<T>) cache.get(key);
		} else {
			List<T> result = null;
			if((result = jdbcTemplate.query(sql, args, rowMapper)) != null) {
				cache.put(key, result);
				return result;
			}
			return null;
		}
	}

	@Override
	public <T> List<T> queryForList(String sql, RowMapper<T> rowMapper) throws DataAccessException {
		// A null args array skips the loop just as an empty array does, so this key equals the one
		// the other list methods build for no arguments.
		String key = buildListKey(sql,null);
		if(cache.containsKey(key)) {
			return (List<T>) cache.get(key);
		} else {
			List<T> result = null;
			if((result = jdbcTemplate.query(sql, rowMapper)) != null) {
				cache.put(key, result);
				return result;
			}
			return null;
		}
	}

	@Override
	public <T> List<T> queryForList(String sql, RowMapper<T> rowMapper, Object... args) throws DataAccessException {
		String key = buildListKey(sql,args);
		if(cache.containsKey(key)) {
			return (List<T>) cache.get(key);
		} else {
			List<T> result = null;
			if((result = jdbcTemplate.query(sql, rowMapper, args)) != null) {
				cache.put(key, result);
				return result;
			}
			return null;
		}
	}

	@Override
	public <T> T queryForObject(String sql, RowMapper<T> rowMapper) throws DataAccessException {
		// The key uses the object prefix and includes the row mapper class or the required type,
		// so it does not share an entry with list queries or other result types.
		String key = buildObjectKey(rowMapper.getClass().getName() + ':' + sql,null);
		if(cache.containsKey(key)) {
			return (T) cache.get(key);
		} else {
			T result = null;
			// JdbcTemplate.queryForObject throws when the query returns no row or more than one,
			// so that exception propagates and nothing is cached.
			if((result = jdbcTemplate.queryForObject(sql, rowMapper)) != null) {
				cache.put(key, result);
				return result;
			}
			return null;
		}
	}

	@Override
	public <T> T queryForObject(String sql, Class<T> requiredType) throws DataAccessException {
		// For Integer and the SQL select count(*) from t, the key text starts
		// JCQ:KEY:OBJ:java.lang.Integer:select count(*) from t:.
		String key = buildObjectKey(requiredType.getName() + ':' + sql,null);
		if(cache.containsKey(key)) {
			return (T) cache.get(key);
		} else {
			Object result = null;
			if((result = jdbcTemplate.queryForObject(sql, requiredType)) != null) {
				cache.put(key, result);
				return (T) result;
			}
			return null;
		}
	}


	@Override
	public <T> T queryForObject(String sql, Object[] args, int[] argTypes,
			RowMapper<T> rowMapper) throws DataAccessException {
		String key = buildObjectKey(rowMapper.getClass().getName() + ':' + sql,args);
		if(cache.containsKey(key)) {
			return (T) cache.get(key);
		} else {
			Object result = null;
			if((result = jdbcTemplate.queryForObject(sql, args, argTypes, rowMapper)) != null) {
				cache.put(key, result);
				return (T) result;
			}
			return null;
		}
	}

	@Override
	public <T> T queryForObject(String sql, Object[] args,
			RowMapper<T> rowMapper) throws DataAccessException {
		String key = buildObjectKey(rowMapper.getClass().getName() + ':' + sql,args);
		if(cache.containsKey(key)) {
			return (T) cache.get(key);
		} else {
			Object result = null;
			if((result = jdbcTemplate.queryForObject(sql, args, rowMapper)) != null) {
				cache.put(key, result);
				return (T) result;
			}
			return null;
		}
	}

	@Override
	public <T> T queryForObject(String sql, RowMapper<T> rowMapper,
			Object... args) throws DataAccessException {
		// The varargs form keys the same way as the Object[] forms, so all three share an entry
		// for the same SQL, mapper class and arguments.
		String key = buildObjectKey(rowMapper.getClass().getName() + ':' + sql,args);
		if(cache.containsKey(key)) {
			return (T) cache.get(key);
		} else {
			Object result = null;
			if((result = jdbcTemplate.queryForObject(sql, rowMapper, args)) != null) {
				cache.put(key, result);
				return (T) result;
			}
			return null;
		}
	}

	@Override
	public <T> T queryForObject(String sql, Object[] args, int[] argTypes,
			Class<T> requiredType) throws DataAccessException {
		String key = buildObjectKey(requiredType.getName() + ':' + sql,args);
		if(cache.containsKey(key)) {
			return (T) cache.get(key);
		} else {
			Object result = null;
			if((result = jdbcTemplate.queryForObject(sql, args, argTypes, requiredType)) != null) {
				cache.put(key, result);
				return (T) result;
			}
			return null;
		}
	}

	@Override
	public <T> T queryForObject(String sql, Object[] args, Class<T> requiredType)
			throws DataAccessException {
		String key = buildObjectKey(requiredType.getName() + ':' + sql,args);
		if(cache.containsKey(key)) {
			return (T) cache.get(key);
		} else {
			Object result = null;
			if((result = jdbcTemplate.queryForObject(sql, args, requiredType)) != null) {
				cache.put(key, result);
				return (T) result;
			}
			return null;
		}
	}

	@Override
	public <T> T queryForObject(String sql, Class<T> requiredType,
			Object... args) throws DataAccessException {
		String key = buildObjectKey(requiredType.getName() + ':' + sql,args);
		if(cache.containsKey(key)) {
			return (T) cache.get(key);
		} else {
			Object result = null;
			if((result = jdbcTemplate.queryForObject(sql, requiredType, args)) != null) {
				cache.put(key, result);
				return (T) result;
			}
			return null;
		}
	}
}
