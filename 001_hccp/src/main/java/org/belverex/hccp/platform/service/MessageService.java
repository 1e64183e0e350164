/*
 * Runs a message-driven transaction as a chain of steps on the transaction executor.
 * initTransaction makes start(message) the first step. Each time the container calls exec, the
 * current step runs, and a step moves on by calling proceedTo, which stores the next step and
 * resubmits this same transaction under a stage name. finish lets the subclass set the result and
 * then makes the completion handler the final step; exception marks the result SEVERE, writes
 * status onto the message and goes through finish. The dispatcher sets the executor, async
 * launcher, exception handler and completion before the first submit.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.AppLog;
import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.ctx.ConnectorContextProvider;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.tx.Stage;
import org.belverex.hccp.platform.common.tx.TransactionResult;

/**
 *
 * 消息服务事务类型
 *
 */
abstract class MessageService<MessageType extends Message> extends BaseTransaction
	implements ConnectorContextProvider {

	//
	// 注册事务执行者
	//
	private TransactionExecutorHolder transactionDispatcher = new TransactionExecutorHolder();

	final void setTransactionExecutor(TransactionExecutor executor) {
		transactionDispatcher.setExecutor(executor);
	}

	//
	// 异步事务发起者
	//
	private TransactionLauncherHolder asyncLauncher = new TransactionLauncherHolder();

	final void setAsyncLauncher(TransactionAsyncLauncher launcher) {
		this.asyncLauncher.setLauncher(launcher);
	}

	//
	// 异常处理器
	//
	private ExceptionHandler exceptionHandler;

	final void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	//
	// 提交事务
	//
	private final void submitTransaction(Transaction transaction, String stageName) {
		// Every step resubmits this same object with the dispatcher's handler, so exec runs
		// whatever currentStep holds when the executor picks it up.
		transactionDispatcher.getExecutor().submit(transaction, exceptionHandler, stageName);
	}

	//
	// 流程步骤编排组件
	//
	private AbstractInvocation currentStep = null;
	private MessageHandler completion = null;

	final void setCompletion(MessageHandler completion) {
		this.completion = completion;
	}

	private final void invokeCurrentStep() {
		// Calling exec before initTransaction or proceedTo finds no step and throws.
		if (currentStep == null) {
			throw new IllegalStateException("Must set next stage before proceed");
		}

		//
		// 执行流程的下一个步骤
		//
		currentStep.invoke();
	}

	/**
	 * 由事务容器回调
	 */
	@Override
	public final void exec() {
		invokeCurrentStep();
	}

	/**
	 * 需要子类实现的业务处理逻辑
	 */
	protected abstract void start(MessageType message);

	/**
	 * Public entry that does the same as initTransaction.
	 */
	public final void initialize(MessageType message) {
		//
		// 初始化流程配置参数
		//
		initTransaction(message);
	}

	/**
	 * 初始化事务流程配置参数
	 *
	 */
	final void initTransaction(final MessageType message) {
		//
		// 本步骤日志登记：记录跟踪号
		//
		writeLog(new AppLog.Log() {

			@Override
			public void log(AppLog log) {
				log.debug("TRACE_SESSION TX-INIT:" + message.getMessageContext().getPrimaryTraceNo());
			}
		});

		currentStep = new AbstractInvocation() {
			@Override
			public void invoke() {
				start(message);
			}

		};
	}

	/**
	 * 连接下一个流程步骤
	 */
	final void proceedTo(AbstractInvocation icallback, String stageName) {
		//
		// 本步骤日志登记：记录步骤名
		//
		writeLog(new AppLog.Log() {

			@Override
			public void log(AppLog log) {
				log.debug("TRACE_SESSION TX-PROCEED:" + stageName);
			}
		});

		// The step is stored before submitting, so the exec that the executor runs invokes this
		// new step.
		this.currentStep = icallback;

		submitTransaction(this, stageName);
	}

	/**
	 * 子类设置事务结果和状态码
	 */
	protected abstract void determineTransactionResult(MessageType message);

	@Stage
	protected final void finish(final Message message, String stageName) {
		//
		// 执行子类独有的业务逻辑，辅助定交易结果和交易状态码
		//
		determineTransactionResult((MessageType) message);

		// The completion runs as its own step through the executor rather than inline.
		// setCompletion must have been called before finish, or this step fails when it runs.
		currentStep = new AbstractInvocation() {

			@Override
			public void invoke() {
				completion.invoke(message);
			}

		};

		submitTransaction(this, stageName);
	}

	/**
	 * 处理事务未捕获的异常
	 */
	protected final void exception(final MessageType message, final Throwable throwable) {
		//
		// 将事务处理结果定为SEVERE
		//
		setTransactionResult(TransactionResult.SEVERE);
		//
		// 本步骤日志登记：
		//
		writeLog(new AppLog.Log() {

			@Override
			public void log(AppLog log) {
				log.error(throwable.getMessage(), throwable);
			}
		});

		//
		// 记录异常
		//
		message.getMessageContext().setStatusCode("HCCP-EX-SVC-30000");
		// Status code and message are written onto the message itself, which finish then passes on
		// to the completion.
		message.getMessageContext().setStatusMessage(throwable.getMessage());

		//
		// 完成-抛出异常情况下
		//
		finish(message, "exception");
	}

	protected final void launchAsyncTransaction(Message message, ExceptionHandler exceptionHandler) {
		// Delegates to the launcher set by setAsyncLauncher.
		asyncLauncher.getLauncher().asyncLaunch(message, exceptionHandler);
	}

	@Override
	public final <T extends Message> ConnectorContext<T> createConnectorContext(Class<T> clazz) {
		// Each call returns a new InboundDispatcher bound to this service, named by the trace
		// number so that connector logs show it.
		InboundDispatcher<T> context = new InboundDispatcher<T>(this);
		context.setTransactionName(getTraceNo());
		return context;
	}

}
