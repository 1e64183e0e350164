/*
 * Obtains a timestamp by calling the stored procedure sp_pf_ts_us through Spring's SimpleJdbcCall
 * and returning its o_result value.
 */
package org.belverex.hccp.platform.service;

import java.sql.Types;
import java.util.Map;

import org.belverex.hccp.platform.common.PLOG;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;

final class JdbcTimestampSource extends TimestampSource {

	private JdbcTemplate jdbcTemplate;

	JdbcTimestampSource(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	final long getTimestamp() {
		try {
			// A new SimpleJdbcCall is built on every call. It declares a BIGINT out parameter and
			// runs with no input arguments.
			SimpleJdbcCall jdbcCall = new SimpleJdbcCall(this.jdbcTemplate)
					.withProcedureName("sp_pf_ts_us");
			jdbcCall.declareParameters(new SqlParameter[] { new SqlOutParameter("result",  Types.BIGINT) });
			Map<String, Object> results = jdbcCall.execute(new Object[0]);
			// A null result map, a missing o_result key and a value that is not a Long each raise
			// a ServiceException. Other exceptions are wrapped in one, and a ServiceException is
			// rethrown as is.
			if(results == null || !results.containsKey("o_result")) {
				throw new ServiceException("get Timestamp in MicroSeconds error with no result");
			}else {
				Object resultObject = results.get("o_result");
				if(resultObject instanceof Long) {
					Long seq = (Long)resultObject;
					PLOG.normal.debug("get Timestamp in MicroSeconds {}",seq);
					return seq;
				}else {
					throw new ServiceException("get next sequence error with wrong type");
				}
			}
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException("Can't get a Redis Connection", e);
		}
	}

}
