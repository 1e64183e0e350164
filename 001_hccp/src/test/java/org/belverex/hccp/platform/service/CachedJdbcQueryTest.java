/*
 * Exercises CachedJdbcQuery over a real MariaDB table with two rows, created once and shared by
 * both tests.
 */
package org.belverex.hccp.platform.service;

import static org.junit.Assert.assertEquals;

import org.belverex.hccp.test.MariaDbServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * B4: the cached query keeps a result until ttlSecond has passed, and past capacity entries drops
 * the least recently used.
 */
public class CachedJdbcQueryTest {

	private static MariaDbServer db;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() throws Exception {
		db = new MariaDbServer();
		jdbc = new JdbcTemplate(new DriverManagerDataSource(db.url("hccp"), "root", ""));
		jdbc.execute("CREATE TABLE cq_t (ID INT PRIMARY KEY, V VARCHAR(8))");
		jdbc.update("INSERT INTO cq_t VALUES (1, 'a'), (2, 'b')");
	}

	@AfterClass
	public static void stop() throws Exception {
		db.close();
	}

	private static String v(CachedJdbcQuery q, int id) {
		return q.queryForObject("SELECT V FROM cq_t WHERE ID = ?", String.class, id);
	}

	@Test
	public void entriesExpireAfterTtlAndPastCapacity() throws Exception {
		// One-second lifetime, one entry. Trace: id 1 is read as a, and the cache hides its update
		// to x. After 1.1 s it is read again as x. After the update to y, reading id 2 fills the
		// only slot and drops id 1, so id 1 is read fresh as y.
		CachedJdbcQuery q = new CachedJdbcQuery(jdbc, 1, 1);
		assertEquals("a", v(q, 1));
		jdbc.update("UPDATE cq_t SET V = 'x' WHERE ID = 1");
		assertEquals("a", v(q, 1));
		Thread.sleep(1100);
		assertEquals("x", v(q, 1));
		jdbc.update("UPDATE cq_t SET V = 'y' WHERE ID = 1");
		assertEquals("b", v(q, 2));
		assertEquals("y", v(q, 1));
		// the row mapper's one object, not the list of rows
		assertEquals("b", q.queryForObject("SELECT V FROM cq_t WHERE ID = 2", (rs, i) -> rs.getString(1)));
	}

	@Test
	public void keysTellArgumentsAndResultKindsApart() throws Exception {
		CachedJdbcQuery q = new CachedJdbcQuery(jdbc, 60, 16);
		String pair = "SELECT CONCAT(COALESCE(?, '-'), COALESCE(?, '-'))";
		// The pairs differ only in which argument is null or in how the same characters are split
		// across the two arguments, so each pair needs its own cache entry.
		assertEquals("a-", q.queryForObject(pair, String.class, "a", null));
		assertEquals("-a", q.queryForObject(pair, String.class, null, "a"));
		assertEquals("a:b-", q.queryForObject(pair, String.class, "a:b", null));
		assertEquals("ab", q.queryForObject(pair, String.class, "a", "b"));
		String two = "SELECT V FROM cq_t WHERE ID = 2";
		// The same SQL asked for once as a list and once as a single object must not share an
		// entry.
		assertEquals(1, q.queryForList(two, (rs, i) -> rs.getString(1)).size());
		assertEquals("b", q.queryForObject(two, String.class));
	}
}
