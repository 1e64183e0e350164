/*
 * Runs one data-access scenario chosen by the request's op and writes its outcome string into the
 * response's result. run() holds the scenarios, and any RuntimeException from them becomes an
 * "error: " result, so the response always gets a value before finish(). The scenarios write fixed
 * IDs into data_t, so results depend on which ops ran earlier; query, for example, reads the ID 1
 * row that sync leaves behind.
 */
package org.belverex.hccp.example.data;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.tx.PlatformTransaction;
import org.belverex.hccp.platform.common.tx.TransactionResult;
import org.belverex.hccp.platform.service.ApplicationTransaction;
import org.belverex.hccp.platform.service.JdbcCachedQuery;
import org.belverex.hccp.platform.service.JdbcDirectQuery;
import org.belverex.hccp.platform.service.JdbcPreparedStatementDataManipulationExecutor;
import org.belverex.hccp.platform.service.JdbcPreparedStatementDataManipulationSet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 数据访问交易: 请求的op选一种用法 (data-source "biz" 的各个bean), 应答result
 */
@PlatformTransaction("dataTx")
public class DataTransaction extends ApplicationTransaction<Message> {

	@Autowired @Qualifier("biz.jdbcTemplate") private JdbcTemplate jdbcTemplate;
	@Autowired @Qualifier("biz.transactionTemplate") private TransactionTemplate transactionTemplate;
	@Autowired @Qualifier("biz.jdbcPreparedStatementDataManipulationExecutor") private JdbcPreparedStatementDataManipulationExecutor executor;
	@Autowired @Qualifier("biz.jdbcCachedQuery") private JdbcCachedQuery cachedQuery;
	@Autowired @Qualifier("biz.jdbcDirectQuery") private JdbcDirectQuery directQuery;
	@Autowired @Qualifier("none.jdbcDirectQuery") private JdbcDirectQuery unconfigured;

	@Override
	protected void start(Message message) {
		PlatformMessage m = (PlatformMessage) message;
		String op = m.visitor().getRequest().getValue("op", false);
		String result;
		try {
			result = run(op);
		} catch (RuntimeException e) {
			result = "error: " + e.getMessage();
		}
		m.builder().getResponse().newValue("result").set(result);
		finish(message, "data");
	}

	private String run(String op) {
		// op must not be null: a switch on a null String throws NullPointerException, which
		// start() turns into an error result.
		switch (op) {
		case "sync": // 非事务: 第二条失败, 第一条仍写入
			executor.sync(insert(insert(set(false), 1, "a"), 1, "dup"));
			return "ok";
		case "tx": // 事务: 第二条失败, 整组回滚
			executor.sync(insert(insert(set(true), 2, "b"), 2, "dup"));
			return "ok";
		case "async":
			// Returns "queued" right after handing the set to executor.async.
			executor.async(insert(insert(set(true), 3, "c"), 4, "d"));
			return "queued";
		case "invalid":
			// Adds a manipulation with no SQL or parameters; if sync throws a RuntimeException, it
			// becomes the error result.
			JdbcPreparedStatementDataManipulationSet s = set(true);
			s.newManipulation();
			executor.sync(s);
			return "ok";
		case "template": // 模板事务内回滚的写入不留下, 其后的写入留下
			transactionTemplate.executeWithoutResult(status -> {
				jdbcTemplate.update("INSERT INTO data_t (ID, V) VALUES (?, ?)", 5, "e");
				status.setRollbackOnly();
			});
			jdbcTemplate.update("INSERT INTO data_t (ID, V) VALUES (?, ?)", 6, "f");
			// The count tells how many of IDs 5 and 6 exist; 1 means only 6 remains.
			return directQuery.queryForObject("SELECT COUNT(*) FROM data_t WHERE ID IN (5, 6)", Integer.class).toString();
		case "query":
			// Reads ID 1 through both the cached and the direct query and joins them with '/', for
			// example "a/a" after sync.
			return cachedQuery.queryForObject("SELECT V FROM data_t WHERE ID = ?", String.class, 1) + "/"
					+ directQuery.queryForObject("SELECT V FROM data_t WHERE ID = ?", String.class, 1);
		default:
			// Any other op, including an unknown one, queries through the none.jdbcDirectQuery
			// bean; a failure's message becomes the result.
			return unconfigured.queryForList("SELECT 1").toString();
		}
	}

	private JdbcPreparedStatementDataManipulationSet set(boolean transactional) {
		// Either kind of set is tagged with this transaction's service id, its trace number and
		// the current time in milliseconds.
		return transactional ? executor.newManipulationSetWithTransaction(getServiceId(), getTraceNo(), System.currentTimeMillis())
				: executor.newManipulationSetWithoutTransaction(getServiceId(), getTraceNo(), System.currentTimeMillis());
	}

	private static JdbcPreparedStatementDataManipulationSet insert(JdbcPreparedStatementDataManipulationSet s, int id, String v) {
		// SQL and parameters are given as lambdas; the parameter lambda binds the id to index 1
		// and v to index 2. The same set is returned so that calls to insert can be nested.
		s.newManipulation().sql(() -> "INSERT INTO data_t (ID, V) VALUES (?, ?)").parameter(ps -> {
			ps.setInt(1, id);
			ps.setString(2, v);
		});
		return s;
	}

	@Override
	protected String getTransactionCode() {
		return "DATA";
	}

	@Override
	protected String getTransactionName() {
		return "数据访问";
	}

	@Override
	protected void determineTransactionResult(Message message) {
		setTransactionResult(TransactionResult.SUCCESS);
	}
}
