/*
 * Drives a transaction as a chain of stages over a message of type MessageType. A single nextStage
 * slot holds the next piece of work, and exec() runs it on an executor thread. scheduleStart only
 * stores the first stage, while proceedWith and finish store a stage and resubmit this transaction
 * through the transaction executor. finish first lets the subclass record the outcome, then sends
 * the message to the finish handler on a later run. exception() marks the transaction as SEVERE,
 * writes a status code and message onto the message context and takes the same finish route.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.AppLog;
import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.ctx.ConnectorContextProvider;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.tx.Stage;
import org.belverex.hccp.platform.common.tx.TransactionResult;

abstract class TransactionFlow<MessageType extends Message> extends BaseTransaction implements ConnectorContextProvider {

    /**
     * The executor and launcher are held in holders and are read only when a stage is submitted or
     * an async transaction is launched.
     */
    private TransactionExecutorHolder transactionExecutor = new TransactionExecutorHolder();
    final void setTransactionExecutor(TransactionExecutor executor) {
        transactionExecutor.setExecutor(executor);
    }

    private TransactionLauncherHolder transactionLauncher = new TransactionLauncherHolder();
    final void setTransactionLauncher(TransactionAsyncLauncher launcher) {
        transactionLauncher.setLauncher(launcher);
    }
    private ExceptionHandler exceptionHandler;
    final void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    private void submitTransaction(Transaction tx, String method) {
        transactionExecutor.getExecutor().submit(tx, this.exceptionHandler, method);
    }


    /**
     * Only one pending stage exists at a time; each proceedWith or finish call overwrites it.
     */
    private AbstractInvocation nextStage = null;
    private MessageHandler finishHandler = null;
    final void setFinishHandler(MessageHandler finishHandler) {
        this.finishHandler = finishHandler;
    }

    private void runNextStage() {
        if (nextStage == null) {
            // exec() before any stage has been stored ends here.
            throw new IllegalStateException("Must set next stage before proceed");
        }
        nextStage.invoke();
    }

    @Override
    public final void exec() {
        runNextStage();
    }

    protected abstract void start(MessageType msg);

    public final void initialize(final MessageType msg) {
        scheduleStart(msg);
    }

    final void scheduleStart(final MessageType msg) {
        writeLog(new AppLog.Log() {
            @Override
            public void log(AppLog l) {
                // The message and its context must be non-null, because the log line reads the
                // primary trace number from them.
                l.debug("TRACE_SESSION TX-INIT:" + msg.getMessageContext().getPrimaryTraceNo());
            }
        });
        this.nextStage = new AbstractInvocation() {
            @Override
            public void invoke() {
                start(msg);
            }
        };
    }

    /**
     * 启动下一阶段
     */
    final void proceedWith(final AbstractInvocation nextStageMethod, final String method) {
        writeLog(new AppLog.Log() {
            @Override
            public void log(AppLog l) {
                l.debug("TRACE_SESSION TX-PROCEED:" + method);
            }
        });
        // The stage is stored before submission, so the executor thread runs this stage and not
        // the previous one.
        this.nextStage = nextStageMethod;
        submitTransaction(this, method);
    }

    /**
     * 储存事务的最终结果
     */
    protected abstract void determineTransactionResult(MessageType msg);

    @Stage
    protected final void finish(final Message msg, String method) {
        // The cast is unchecked, so a message of the wrong type fails only where the subclass uses
        // it as MessageType.
        determineTransactionResult((MessageType)msg);
        this.nextStage = new AbstractInvocation() {

            @Override
            public void invoke() {
                // finishHandler must be set before this stage runs, or this throws
                // NullPointerException.
                finishHandler.invoke(msg);
            }
        };
        submitTransaction(this, method);
    }

    protected final void exception(final MessageType msg, final Throwable e) {
        // The result is set to SEVERE before finish() runs, and finish() then calls
        // determineTransactionResult, so a subclass can still change it.
        setTransactionResult(TransactionResult.SEVERE);
        writeLog(new AppLog.Log() {
            @Override
            public void log(AppLog l) {
                l.error(e.getMessage(), e);
            }
        });
        // The status message is taken from the exception, so it is null when the exception has no
        // message.
        msg.getMessageContext().setStatusCode("HCCP-EX-SVC-30000");
        msg.getMessageContext().setStatusMessage(e.getMessage());
        finish(msg, "exception");
    }

    protected final void launchAsyncTransaction(Message msg, ExceptionHandler exceptionHandler) {
    	transactionLauncher.getLauncher().asyncLaunch(msg, exceptionHandler);
    }

    @Override
    public final <T extends Message> ConnectorContext<T> createConnectorContext(Class<T> c) {
        // The handler is bound to this transaction, and the transaction's trace number is stored
        // as its transaction name.
        DeferredMessageHandler<T> connContext = new DeferredMessageHandler<>(this);
        connContext.setTransactionName(getTraceNo());
        return connContext;
    }
}
