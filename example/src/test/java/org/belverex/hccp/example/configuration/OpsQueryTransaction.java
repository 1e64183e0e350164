/*
 * start() runs the query, writes either the database name or the exception's simple class name
 * into the response and only then calls finish(), so the reply always carries text.
 * determineTransactionResult reports SUCCESS whatever the query did, so a caller sees a failure
 * only through the text value.
 */
package org.belverex.hccp.example.configuration;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.tx.PlatformTransaction;
import org.belverex.hccp.platform.common.tx.TransactionResult;
import org.belverex.hccp.platform.service.ApplicationTransaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 测试用交易: 经容器的ops JdbcTemplate查询当前数据库名, 放入应答的text (失败时放异常类名)
 */
@PlatformTransaction("opsQuery")
public class OpsQueryTransaction extends ApplicationTransaction<Message> {

	@Autowired
	@Qualifier("hccp.platform.service.jdbcTemplate.ops")
	private JdbcTemplate jdbcTemplate;

	@Override
	protected void start(Message message) {
		String text;
		try {
			text = jdbcTemplate.queryForObject("SELECT DATABASE()", String.class);
		} catch (DataAccessException e) {
			// Only DataAccessException is caught here; any other exception leaves start() before
			// finish() is reached.
			text = e.getClass().getSimpleName();
		}
		((PlatformMessage) message).builder().getResponse().newValue("text").set(text);
		finish(message, "opsQuery");
	}

	@Override
	protected String getTransactionCode() {
		return "OPSQUERY";
	}

	@Override
	protected String getTransactionName() {
		return "ops查询";
	}

	@Override
	protected void determineTransactionResult(Message message) {
		setTransactionResult(TransactionResult.SUCCESS);
	}
}
