package org.belverex.hccp.platform.service;

/**
 * Abstract sink for one statistics record; JdbcStatisticsWriter inserts it as a row.
 */
abstract class StatisticsWriter {

	abstract void write(ServiceStatistics statistics);
}
