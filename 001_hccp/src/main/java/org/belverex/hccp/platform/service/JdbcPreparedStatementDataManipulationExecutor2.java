/*
 * Executes manipulation sets via Spring's JdbcTemplate, each manipulation passed to update as its
 * statement creator, with TransactionTemplate wrapping transactional sets. The two factory methods
 * fix the flag that picks sync's branch, async reuses sync on a worker pool, and dump records each
 * failed statement in the critical log and, when one is present, through the inherited dumping
 * strategy.
 */
package org.belverex.hccp.platform.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 预编译语句数据操作执行器: sync在调用线程执行, async交由工作线程执行; 失败的语句经SQL Dumping策略转储
 */
public class JdbcPreparedStatementDataManipulationExecutor2 extends SqlDumpingStrategyHolder implements JdbcPreparedStatementDataManipulationExecutor, DisposableBean {

	private JdbcTemplate jdbcTemplate;
	private TransactionTemplate transactionTemplate;
	/**
	 * Four threads named JDBC-DML-1 to JDBC-DML-4; further sets wait in the executor's unbounded
	 * queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadCreator().setThreadNamePrefix("JDBC-DML-"));

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
		this.transactionTemplate = transactionTemplate;
	}

	/**
	 * Failures are dumped by sync and logged here; the caller is not told.
	 */
	@Override
	public void async(final JdbcPreparedStatementDataManipulationSet dataSet) {
		// The returned Future is dropped, so this catch is the only place an async failure,
		// validation errors included, is seen.
		executor.submit(() -> {
			try {
				sync(dataSet);
			} catch (Throwable e) {
				PLOG.critical.error(e.getMessage(), e);
			}
		});
	}

	/**
	 * A transactional set runs in one transaction, and on failure every manipulation is dumped. Otherwise each
	 * manipulation runs on its own and only the failed ones are dumped. Any failure is then thrown.
	 */
	@Override
	public void sync(final JdbcPreparedStatementDataManipulationSet dataSet) {
		// If validate throws, no statement runs and nothing is dumped.
		dataSet.validate();
		if (dataSet.isTransactional()) {
			try {
				transactionTemplate.executeWithoutResult(status -> {
					for (JdbcPreparedStatementDataManipulation manipulation : dataSet.getManipulations()) {
						jdbcTemplate.update(manipulation);
					}
				});
			} catch (RuntimeException e) {
				// TransactionTemplate has rolled back on the RuntimeException, so every
				// manipulation is dumped, even those after the failing one that never ran.
				for (JdbcPreparedStatementDataManipulation manipulation : dataSet.getManipulations()) {
					dump(dataSet, manipulation, e);
				}
				throw new ServiceException(e.getMessage(), e);
			}
		} else {
			// Keeps only the first failure: with three manipulations where the second and third
			// fail, both are dumped and the thrown ServiceException wraps the second's error.
			RuntimeException failure = null;
			for (JdbcPreparedStatementDataManipulation manipulation : dataSet.getManipulations()) {
				try {
					jdbcTemplate.update(manipulation);
				} catch (RuntimeException e) {
					dump(dataSet, manipulation, e);
					if (failure == null) {
						failure = e;
					}
				}
			}
			if (failure != null) {
				throw new ServiceException(failure.getMessage(), failure);
			}
		}
	}

	private void dump(JdbcPreparedStatementDataManipulationSet dataSet, JdbcPreparedStatementDataManipulation manipulation, Throwable e) {
		PLOG.critical.error("SQL failed [{}] with PTN[{}]: {}", manipulation.getSql(), dataSet.getTraceNo(), e.getMessage());
		if (getStrategy() != null) {
			getStrategy().dump(dataSet.getStamp(), manipulation, e);
		}
	}

	@Override
	public JdbcPreparedStatementDataManipulationSet newManipulationSetWithoutTransaction(String serviceId, String traceNo, long timestamp) {
		return JdbcPreparedStatementDataManipulationSet.create(serviceId, traceNo, timestamp, false);
	}

	@Override
	public JdbcPreparedStatementDataManipulationSet newManipulationSetWithTransaction(String serviceId, String traceNo, long timestamp) {
		return JdbcPreparedStatementDataManipulationSet.create(serviceId, traceNo, timestamp, true);
	}

	/**
	 * Lets queued async sets finish before the data source closes.
	 */
	@Override
	public void destroy() throws Exception {
		// After shutdown, async throws RejectedExecutionException; awaitTermination returns within
		// 60 seconds whether or not queued sets finished.
		executor.shutdown();
		executor.awaitTermination(60, TimeUnit.SECONDS);
	}
}
