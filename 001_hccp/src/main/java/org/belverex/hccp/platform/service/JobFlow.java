/*
 * Drives a job as a chain of stages. Each stage runs on an executor thread through exec(), and the
 * job resubmits itself for every step. A single nextStage slot holds the next piece of work.
 * scheduleStart only fills that slot, while proceedWith and finish fill it and resubmit the job
 * through the job executor. finish sends control to the completion handler, which JobService wires
 * up during dispatch together with the executor, launcher and exception handler. That wiring must
 * be in place before the first proceedWith or finish call.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.AppLog;
import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.ctx.ConnectorContextProvider;
import org.belverex.hccp.platform.common.job.JobParameters;
import org.belverex.hccp.platform.common.job.JobResult;
import org.belverex.hccp.platform.common.msg.Message;

abstract class JobFlow extends AbstractJob implements ConnectorContextProvider {

    /**
     * The executor and launcher live in holders, so the setters can inject them after
     * construction; getExecutor() and getLauncher() are called only when a stage is submitted or
     * an async job is launched.
     */
    private JobExecutorHolder jobExecutor = new JobExecutorHolder();
    final void setJobExecutor(JobExecutor executor) {
        jobExecutor.setExecutor(executor);
    }

    private JobLauncherHolder asyncLauncher = new JobLauncherHolder();
    final void setAsyncLauncher(JobAsyncLauncher launcher) {
        asyncLauncher.setLauncher(launcher);
    }
    private ExceptionHandler exceptionHandler;
    final void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * Resubmits this flow, handing over the exception handler that was injected during dispatch
     * and the method label used in logs.
     */
    private void submitJob(Job job, String method) {
        jobExecutor.getExecutor().submit(job, this.exceptionHandler, method);
    }


    /**
     * Only one pending stage exists at a time; each proceedWith or finish call overwrites it.
     */
    private Invoker nextStage = null;
    private Invoker completionHandler = null;
    final void setCompletionHandler(Invoker completionHandler) {
        this.completionHandler = completionHandler;
    }

    private void runNextStage() {
        if (nextStage == null) {
            // exec() before any scheduleStart, proceedWith or finish call ends here.
            throw new IllegalStateException("Must set next stage before proceed");
        }
        nextStage.invoke();
    }

    @Override
    public final void exec() {
        runNextStage();
    }

    protected abstract void start(JobParameters params);

    /**
     * Only stages start(params); nothing is submitted until a caller submits the job.
     */
    public final void initialize(final JobParameters params) {
        scheduleStart(params);
    }

    final void scheduleStart(final JobParameters params) {
        writeLog(new AppLog.Log() {
            @Override
            public void log(AppLog l) {
                l.info(String.format("Initializing Job [%s/%s] with PTN[%s]",
                    getJobName(), getJobCode(), getPrimaryTraceNo()));
            }
        });
        // The stage is stored but not submitted. JobService.dispatchJob calls this with null
        // parameters and then submits the job itself under the label "init".
        this.nextStage = new Invoker() {
            @Override
            public void invoke() {
                start(params);
            }
        };
    }

    /**
     * 启动下一阶段
     */
    final void proceedWith(final Invoker nextStageMethod, final String method) {
        writeLog(new AppLog.Log() {
            @Override
            public void log(AppLog l) {
                l.debug("TRACE_SESSION JOB-PROCEED:" + method);
            }
        });
        // The stage is stored before submitJob, so the executor thread that runs exec() picks up
        // this stage and not the previous one.
        this.nextStage = nextStageMethod;
        submitJob(this, method);
    }

    protected final void finish(final JobResult reulst, String method) {
        // The result is stored before the log line, which reads it back through getResult().
        setJobResult(reulst);
        writeLog(new AppLog.Log() {
            @Override
            public void log(AppLog l) {
                l.info(String.format("Finishing Job [%s/%s] with PTN[%s], result[%s]",
                    getJobName(), getJobCode(), getPrimaryTraceNo(), getResult()));
            }
        });
        this.nextStage = new Invoker() {

            @Override
            public void invoke() {
                // completionHandler must be set by the time this stage runs. JobService sets it
                // during dispatch, before the first submit.
                completionHandler.invoke();
            }
        };
        submitJob(this, method);
    }

    protected final void exception(final Throwable e) {
        writeLog(new AppLog.Log() {
            @Override
            public void log(AppLog l) {
                l.error(e.getMessage(), e);
            }
        });
        // Any error ends the job with result SEVERE under the label "exception", using the same
        // completion route as a normal finish.
        finish(JobResult.SEVERE, "exception");
    }

    protected final void launchAsyncJob(final Job job, final ExceptionHandler exceptionHandler, String method) {
        // The launcher comes from the holder, which dispatchJob fills with the service's
        // JobLauncherAdapter.
        asyncLauncher.getLauncher().asyncLaunch(job, exceptionHandler, method);
    }

    @Override
    public final <T extends Message> ConnectorContext<T> createConnectorContext(Class<T> c) {
        // The deferred context is bound to this flow and carries its current trace number.
        DeferredConnectorContext<T> connContext = new DeferredConnectorContext<>(this);
        connContext.setTraceNo(getTraceNo());
        return connContext;
    }
}
