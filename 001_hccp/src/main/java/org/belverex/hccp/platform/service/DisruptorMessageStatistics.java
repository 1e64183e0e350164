package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

/**
 * Optional bean a user may declare: told of every response message the dispatcher sends.
 */
public interface DisruptorMessageStatistics {

	void messageProcessed(Message message);
}
