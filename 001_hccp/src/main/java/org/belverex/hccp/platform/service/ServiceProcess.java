/*
 * Holds the state of one process run: trace numbers, timestamps, status and result, and its
 * position in a flow graph. advanceNode() moves the run along the graph edges by evaluating their
 * conditions against the process context. The reflective helpers call methods of the subclass by
 * name through a MethodInvoker built in the constructor. The stage-transition, exception and
 * resume handlers are stored here for other code to fetch; resume() hands the process to its
 * resume handler. Logging goes through two ProcessLogger instances, normal and critical, which
 * follow the primary trace number.
 */
package org.belverex.hccp.platform.service;

import org.apache.logging.log4j.ThreadContext;
import org.belverex.hccp.platform.common.AppLog;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.tx.ProcessResult;

abstract class ServiceProcess implements Process {

    private static final String TRACE_NO_KEY = "TraceNo";

    /**
     * The invoker is bound to this instance, so the name-based calls below resolve against the
     * concrete subclass.
     */
    ServiceProcess() {
        this.methodInvoker = new MethodInvoker(this);
    }

    private String traceNo = null;
    @Override
    public String getTraceNo() {
        return this.traceNo;
    }
    public final void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    private String serviceId;
    public final String getServiceId() {
        return this.serviceId;
    }
    public final void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    private String code;
    public final String getCode() {
        return this.code;
    }
    public final void setCode(String code) {
        this.code = code;
    }

    private long primaryTimestamp = 0L;
    public final long getPrimaryTimestamp() {
        return this.primaryTimestamp;
    }
    public final void setPrimaryTimestamp(long primaryTimestamp) {
        this.primaryTimestamp = primaryTimestamp;
    }

    private String primaryTraceNo = null;
    public final String getPrimaryTraceNo() {
        return this.primaryTraceNo;
    }
    public final void setPrimaryTraceNo(String primaryTraceNo) {
        this.primaryTraceNo = primaryTraceNo;
        // The two loggers are field initializers, so they already exist by the time this setter
        // can be called, and their log lines carry the primary trace number.
        this.info.setTraceNo(primaryTraceNo);
        this.error.setTraceNo(primaryTraceNo);
    }

    private long processTimestamp = 0L;
    public final long getProcessTimestamp() {
        return this.processTimestamp;
    }
    final void setProcessTimestamp(long timestamp) {
        this.processTimestamp = timestamp;
    }

    /**
     * UNDETERMINED until a subclass sets a result; getProcessResult() warns about it but does not
     * fail.
     */
    private ProcessResult processResult = ProcessResult.UNDETERMINED;
    protected final void setProcessResult(ProcessResult processResult) {
        this.processResult = processResult;
    }
    final ProcessResult getProcessResult() {
        if(this.processResult == ProcessResult.UNDETERMINED) {
            PLOG.critical.warn("UNDETERMINED Result of Process:" + this.getClass().getName());
        }
        return this.processResult;
    }

    private String statusCode = null;
    protected final void setStatusCode(String statusCode){
        this.statusCode = statusCode;
    }
    final String getStatusCode() {
        return this.statusCode;
    }

    private String statusMessage = null;
    public final String getStatusMessage() {
        return this.statusMessage;
    }
    public final void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    private boolean initialProcess = false;
    public final boolean isInitialProcess() {
        return this.initialProcess;
    }
    public final void setInitialProcess(boolean initialProcess) {
        this.initialProcess = initialProcess;
    }

    protected final void writeLog(AppLog.Log target) {
        // The trace number is placed in Log4j's ThreadContext only while the log call runs, so
        // lines written by target carry it. It is then removed so that later lines on this pooled
        // thread do not inherit it.
        ThreadContext.put(TRACE_NO_KEY, this.traceNo);
        target.log(AppLog.logger);
        ThreadContext.remove(TRACE_NO_KEY);
    }

    protected abstract String getProcessCode();
    protected abstract String getProcessName();

    /**
     * Throws ProcessException unless a current vertex with a node exists. The process is at its
     * end when that node's element is a ProcessEnd.
     */
    final boolean isEndNode() {
        if (this.currentNode == null) {
            throw new ProcessException("invalid End node(1)");
        }
        if (this.currentNode.getNode() == null) {
            throw new ProcessException("invalid End node(2)");
        }
        return this.currentNode.getNode().getElement() instanceof ProcessEnd;
    }

    private FlowGraph startNode;
    /**
     * Positions the process at the root vertex of the given graph; the graph itself is not kept.
     */
    final void setCurrentNode(FlowGraph c) {
        this.currentNode = c.getRoot();
    }
    private FlowVertex currentNode;
    private MessageHolder processContext;
    final void setProcessContext(MessageHolder ctx) {
        this.processContext = ctx;
    }
    final MessageHolder getProcessContext() {
        return this.processContext;
    }
    final FlowVertex advanceNode() {
        // A vertex with no edges is an error here, so advanceNode must not be called at an end
        // node; check isEndNode() first.
        if (!this.currentNode.hasEdges()) {
            throw new ProcessException("invalid paths(3)");
        }
        // Edges and their conditions are tested in iteration order, and the first condition that
        // evaluates to true wins. For example, if edge A's conditions are both false and edge B's
        // first condition is true, the process moves via B and no further conditions are
        // evaluated.
        for(ProcessSnapshot path: this.currentNode.getEdges()) {
            for(ProcessParam condition: path.getParams()) {
                if(this.conditionEvaluator.evalBoolean(condition, this.processContext)) {
                    // The new current vertex is the path's getSource() value.
                    this.currentNode = path.getSource();
                    return this.currentNode;
                }
            }
        }
        // Reached only when the vertex has edges but no condition on any of them is true.
        throw new ProcessException("不能确定流程中的下一个节点，请检查流程的定义");
    }

    private ExpressionEvaluator conditionEvaluator;
    final void setConditionEvaluator(ExpressionEvaluator c) {
        this.conditionEvaluator = c;
    }

    private MethodInvoker methodInvoker;
    final void invokeMethod(String methodName, Object...params) {
        methodInvoker.invoke(methodName, params);
    }

    final boolean awaitCondition(String methodName) {
        // The invoked method must return a Boolean: null raises ProcessException, and any other
        // type fails on the cast with ClassCastException.
        Boolean retval = (Boolean) methodInvoker.invokeForResult(methodName);
        if(retval == null) {
            throw new ProcessException("Await方法必须返回boolean结果");
        }
        return retval.booleanValue();
    }

    final void invokeWithMessage(String methodName, PlatformMessage p) {
        methodInvoker.invokeRequest(methodName, p);
    }

    final void invokeWithException(String methodName, PlatformMessage p, Throwable e) {
        methodInvoker.invokeResponse(methodName, p, e);
    }


    private ActionHandler stageTransition;
    final void setStageTransition(ActionHandler handler) {
        this.stageTransition = handler;
    }
    final ActionHandler getStageTransition() {
        return this.stageTransition;
    }

    private ProcessExceptionHandler exceptionHandler;
    final void setExceptionHandler(ProcessExceptionHandler handler) {
        this.exceptionHandler = handler;
    }
    final ProcessExceptionHandler getExceptionHandler() {
        return this.exceptionHandler;
    }

    private ProcessHandler resumeHandler;
    final void setResumeHandler(ProcessHandler handler) {
        this.resumeHandler = handler;
    }
    final ProcessHandler getResumeHandler() {
        return this.resumeHandler;
    }
    public final void resume() {
        // The resume handler must have been set, or this throws NullPointerException.
        this.resumeHandler.accept(this);
    }

    private ProcessLogger info = new ProcessLogger(PLOG.normal);
    private ProcessLogger error = new ProcessLogger(PLOG.critical);
    /**
     * The combined logger sends through the normal and critical loggers, and logger() always
     * returns this one instance.
     */
    private ManagedLoggerLevels dualLogger = new ManagedLoggerLevels(info, error);
    @Override
    public final ManagedLogger logger() {
        return dualLogger;
    }

}
