/*
 * Holds what the dispatcher sets on every transaction before queueing it: its own trace number,
 * the primary trace number, service id and primary timestamp, plus the result and status code that
 * subclasses fill in. Setting the primary trace number also passes it to both process loggers
 * behind logger(). writeLog tags a single log call with this transaction's trace number through
 * the Log4j ThreadContext. createTraceNo lets subclasses draw new trace numbers from the provider
 * the dispatcher installs.
 */
package org.belverex.hccp.platform.service;

import org.apache.logging.log4j.ThreadContext;
import org.belverex.hccp.platform.common.AppLog;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.tx.TransactionResult;

/**
 * 基本事务
 *
 */
abstract class BaseTransaction implements Transaction {
	//
	// 内部使用键名
	//
	private static final String TRACE_NO_KEY = "TraceNo";

	//
	// 服务跟踪号
	//
	private String traceNo = null;

	@Override
	public final String getTraceNo() {
		return this.traceNo;
	}

	public final void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	//
	// 主交易跟踪号
	//
	private String primaryTraceNo = null;

	//
	// 服务ID
	//
	private String serviceId;

	public final String getServiceId() {
		return this.serviceId;
	}

	public final void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	//
	// 初始主交易时间
	//
	private long primaryTimestamp = 0;

	public final long getPrimaryTimestamp() {
		return this.primaryTimestamp;
	}

	public final void setPrimaryTimestamp(long primaryTimestamp) {
		this.primaryTimestamp = primaryTimestamp;
	}

	/**
	 * 获取主交易跟踪号
	 */
	public final String getPrimaryTraceNo() {
		return this.primaryTraceNo;
	}

	/**
	 * 设置主交易跟踪号
	 *
	 * @param primaryTraceNo 主交易号
	 */
	public final void setPrimaryTraceNo(String primaryTraceNo) {
		this.primaryTraceNo = primaryTraceNo;

		// Both process loggers receive the primary trace number here, so output through logger()
		// is correlated only when this setter is used.
		this.normalLogger.setPrimaryTraceNo(primaryTraceNo);
		this.criticalLogger.setPrimaryTraceNo(primaryTraceNo);
	}

	protected final void writeLog(final AppLog.Log log) {
		//
		// 设置上下文
		//
		ThreadContext.put(TRACE_NO_KEY, this.traceNo);

		// The key is set just for this call and removed right after. Pool threads run many
		// transactions, and a leftover key would tag unrelated log lines.
		log.log(AppLog.logger);

		//
		// 移除上下文
		//
		ThreadContext.remove(TRACE_NO_KEY);
	}

	//
	// 日志代理
	//
	private ProcessLogger normalLogger = new ProcessLogger(PLOG.normal);
	private ProcessLogger criticalLogger = new ProcessLogger(PLOG.critical);
	/**
	 * Combines both loggers so logger() exposes one object that routes to the normal and critical
	 * logs.
	 */
	private ManagedLoggerLevels managedLogger = new ManagedLoggerLevels(normalLogger, criticalLogger);

	@Override
	public final ManagedLogger logger() {
		return managedLogger;
	}

	/**
	 * 事务处理结果
	 */
	private TransactionResult transactionResult = TransactionResult.UNDETERMINED;

	/**
	 * 设置事务结果
	 *
	 * @param transactionResult 事务处理结果
	 */
	protected final void setTransactionResult(TransactionResult transactionResult) {
		this.transactionResult = transactionResult;
	}

	/**
	 * 事务状态码
	 */
	private String statusCode = null;

	protected final void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	final String getStatusCode() {
		return this.statusCode;
	}

	/**
	 * 获取事务结果
	 */
	final TransactionResult getTransactionResult() {
		// A result still UNDETERMINED when read means the subclass never set one. It is still
		// returned, with a warning to the critical log.
		if (transactionResult == TransactionResult.UNDETERMINED) {
			PLOG.critical.warn("UNDETERMINED Result of Transaction:" + getClass().getName());
		}
		return transactionResult;
	}

	//
	// 事务信息
	//

	/**
	 * 获取事务代码
	 */
	protected abstract String getTransactionCode();

	/**
	 * 获取事务名称
	 */
	protected abstract String getTransactionName();

	/**
	 * 生成跟踪号，未设置跟踪号提供者时返回null
	 */
	protected final String createTraceNo() {
		// Returns null until setTraceNoGenerator has been called, which the dispatcher does before
		// queueing each BaseTransaction.
		if (traceNoGenerator != null)
			return traceNoGenerator.getName();
		else
			return null;
	}

	//
	// 跟踪号提供者
	//
	private NamedProvider traceNoGenerator;

	final void setTraceNoGenerator(NamedProvider traceNoGenerator) {
		this.traceNoGenerator = traceNoGenerator;
	}
}
