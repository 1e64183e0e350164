/*
 * Persists one statistics record as a row of svc_statistics_d_0 through a JdbcTemplate that must
 * be set first. The six placeholders are bound in column order from the record's getters.
 */
package org.belverex.hccp.platform.service;

import org.springframework.jdbc.core.JdbcTemplate;

final class JdbcStatisticsWriter extends StatisticsWriter {

	private JdbcTemplate jdbcTemplate;
	
	final void setJdbcTemplate(JdbcTemplate jt) {
		this.jdbcTemplate = jt;
	}

	@Override
	final void write(ServiceStatistics statistics) {
		this.jdbcTemplate.update("INSERT INTO svc_statistics_d_0 (APP_ID_, SVC_ID_, S_INST_ID_, D_SUCCESS_, D_FAIL_, D_SEVERE_) VALUES(?,?,?,?,?,?)", 
				new Object[] {statistics.getAppId(), statistics.getServiceId(), statistics.getServiceInstanceId(), statistics.getSuccessCount(), statistics.getFailCount(), statistics.getSevereCount()});
	}
}
