/*
 * Switches a PlatformDruidDataSource between two databases on one MariaDB server while four
 * threads query it in a loop. It then checks that every thread finishes, that the last
 * configuration is in force and that invalidation leaves no connection to be had.
 */
package org.belverex.hccp.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.belverex.hccp.configuration.platform.service.JdbcConnectionCI;
import org.belverex.hccp.test.MariaDbServer;
import org.junit.Test;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * E1, B4: configurations switch the pool between two databases while several threads query
 * through it; every query ends, the last settings are in force, and a delete disables the pool.
 */
public class PlatformDruidDataSourceTest {

	private static JdbcConnectionCI conf(MariaDbServer db, String database) {
		JdbcConnectionCI conf = new JdbcConnectionCI();
		conf.setDriverClassName("org.mariadb.jdbc.Driver");
		conf.setUri(db.url(database));
		conf.setUserName("root");
		conf.setPassword("");
		conf.setPoolInitialSize(1);
		// At most two pooled connections serve four querying threads, so the threads also wait on
		// the pool while it changes.
		conf.setPoolMaxActive(2);
		return conf;
	}

	@Test(timeout = 120000)
	public void refreshWhileQueryingEndsOnTheNewSettings() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(4);
		try (MariaDbServer db = new MariaDbServer(); PlatformDruidDataSource ds = new PlatformDruidDataSource()) {
			JdbcTemplate jdbc = new JdbcTemplate(ds);
			ds.refreshConfiguration(conf(db, "hccp"));
			AtomicBoolean running = new AtomicBoolean(true);
			AtomicInteger answered = new AtomicInteger();
			List<Future<?>> queries = new ArrayList<>();
			for (int i = 0; i < 4; i++) {
				queries.add(threads.submit(() -> {
					while (running.get()) {
						try {
							jdbc.queryForObject("SELECT DATABASE()", String.class);
							answered.incrementAndGet();
						} catch (DataAccessException refusedDuringTheChange) {
						}
					}
				}));
			}
			for (int i = 0; i < 20; i++) {
				// Even rounds pick mysql and odd rounds hccp; the last round, 19, is odd, so hccp
				// is the setting expected afterwards.
				ds.refreshConfiguration(conf(db, i % 2 == 0 ? "mysql" : "hccp"));
				// the next change comes while the queries run on this one
				for (int until = answered.get() + 20; answered.get() < until; ) {
					Thread.sleep(1);
				}
			}
			running.set(false);
			for (Future<?> q : queries) {
				// Each thread must stop within 30 seconds, so a query stuck on the old pool fails
				// the test.
				q.get(30, TimeUnit.SECONDS);
			}
			assertEquals("hccp", jdbc.queryForObject("SELECT DATABASE()", String.class));
			ds.invalidateConfiguration();
			// After invalidateConfiguration the pool hands out no connection, which JdbcTemplate
			// reports as CannotGetJdbcConnectionException.
			assertThrows(CannotGetJdbcConnectionException.class, () -> jdbc.queryForObject("SELECT 1", Integer.class));
		} finally {
			threads.shutdownNow();
		}
	}
}
