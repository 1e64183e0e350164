/*
 * Connector context that also stores a trace number and uses it as the transaction name. traceNoOf
 * reads that number from any context.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.msg.Message;

/**
 * 带跟踪号的连接器上下文
 */
class TraceNoConnectorContext<T extends Message> extends ConnectorContextHolder<T> {
	private String traceNo;

	final ConnectorContext<T> setTraceNo(String traceNo) {
		this.traceNo = traceNo;
		// 连接器日志读取的是交易名称，作业以流水号作交易名称
		return setTransactionName(traceNo);
	}

	final String getTraceNo() {
		return this.traceNo;
	}

	/**
	 * Example: a plain ConnectorContextImpl gives null, and so does a TraceNoConnectorContext
	 * whose setTraceNo was never called.
	 */
	static String traceNoOf(@SuppressWarnings("rawtypes") ConnectorContext context) {
		if (context instanceof TraceNoConnectorContext) {
			return ((TraceNoConnectorContext<?>) context).traceNo;
		}
		// 对于非TraceNoConnectorContext类型的连接器上下文，统一返回null
		return null;
	}
}
