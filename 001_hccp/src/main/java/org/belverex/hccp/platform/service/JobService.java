/*
 * Runs jobs on a Disruptor-backed scheduler and keeps a count of jobs that have been submitted but
 * not yet finished. initialize() creates the launcher adapter, runs the base initialization,
 * checks the capacity settings and starts the scheduler; submissions need that to have happened
 * first. submitJob wraps the caller's method and handler so that every outcome lowers the active
 * count and runs the optional finalizer. dispatchJob stamps trace data on AbstractJob instances
 * and wires JobFlow instances back to this service before submitting them under the label "init".
 */
package org.belverex.hccp.platform.service;

import java.util.concurrent.atomic.AtomicInteger;

import org.belverex.hccp.platform.common.ExceptionTraceTag;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.job.JobParameters;

abstract class JobService extends AbstractService {
    // --- 监控

    private final AtomicInteger activeJobCount = new AtomicInteger(0);
    @Override
    int getActiveCount() {
        return this.activeJobCount.get();
    }

    void onJobStart(AbstractJob job) {
    }

    void onJobEnd(AbstractJob job) {
    }

    // -- 容量等
    private Integer queueCapacity = 256;
    final void setQueueCapacity(Integer capacity) {
        this.queueCapacity = capacity;
    }
    private Boolean multiProducer = true;
    final void setMultiProducer(Boolean multiProducer) {
        this.multiProducer = multiProducer;
    }
    private Integer poolSize = 8;
    final void setPoolSize(Integer poolSize) {
        this.poolSize = poolSize;
    }

    // -- 实现

    private final DisruptorSubmitter jobScheduler = new DisruptorSubmitter();
    final JobSubmitter getJobScheduler() {
        return this.jobScheduler;
    }

    private TraceNoGenerator traceNoGenerator;
    final void setTraceNoGenerator(TraceNoGenerator traceNoGenerator) {
        this.traceNoGenerator = traceNoGenerator;
    }
    private TimestampSource timestampSource;
    final void setTimestampSource(TimestampSource timestampSource) {
        this.timestampSource = timestampSource;
    }

    /**
     * Created in initialize(); dispatchJob hands it to each JobFlow as both its executor and its
     * async launcher.
     */
    private JobLauncherAdapter jobLauncher = null;

    private ExceptionHandler jobExceptionHandler;

    JobService() {
        // The handler instance is created but not stored.
        new ExceptionHandler() {

            @Override
            public void handle(Throwable e, String traceTag) {
                activeJobCount.decrementAndGet();
                PLOG.normal.error("Job处理失败{}", traceTag);
                PLOG.normal.error(e.getMessage(), e);
            }
        };
    }

    @Override
    int getPendingCount() {
        // Always 0 here.
        return 0;
    }


    @Override
    void initialize() {
    	jobLauncher = new JobLauncherAdapter(this);
        super.initialize();
        // Any null among multiProducer, queueCapacity and poolSize fails with ServiceException
        // before the scheduler is configured or started. jobLauncher and super.initialize() have
        // already run by then.
        if(this.multiProducer == null || this.queueCapacity == null || this.poolSize == null) {
            throw new ServiceException("Bad Configuration");
        } else {
            // The scheduler's thread pool is named after the service id, so the id must be set
            // before initialize().
            this.jobScheduler.setPoolName(getServiceId());
            this.jobScheduler.setMultiProducer((this.multiProducer).booleanValue());
            this.jobScheduler.setBufferSize((this.queueCapacity).intValue());
            this.jobScheduler.setThreadCount((this.poolSize).intValue());
            this.jobScheduler.start();
        }
    }

    /**
     * 提交Job，等待线程执行
     */
    final void submitJob(final Job job, final ExceptionHandler handler,
    		final JobProcessingMethod method,
    		final JobProcessingMethod finalizer) {
    	// The count goes up before dispatch, so the catch block below can undo it when dispatch
    	// fails synchronously.
    	this.activeJobCount.incrementAndGet();
        try {
            dispatchJob(this.jobScheduler, job, new JobProcessingMethod() {

				@Override
				public void process() {
					// Errors from the caller's method are logged and not rethrown, so the
					// decrement and the finalizer below still run.
					try {
						method.process();
					} catch (Throwable e) {
						PLOG.normal.warn(e.getMessage(), e);
					}
                    activeJobCount.decrementAndGet();
					if(finalizer != null) {
						try {
							finalizer.process();
						} catch (Throwable e) {
							PLOG.normal.warn(e.getMessage(), e);
						}
					}
				}
            },
            new ExceptionHandler() {

				@Override
				public void handle(Throwable e, String traceTag) {
					// When the caller gives no trace tag, one is generated from the exception
					// itself.
					final String tag;
					if(traceTag == null) {
						tag = ExceptionTraceTag.generateTag(e);
					} else {
						tag = traceTag;
					}
					PLOG.normal.exception(e, tag);
					// Errors from the caller's handler are logged, so the decrement and the
					// finalizer still run.
					try {
						handler.handle(e, tag);
					} catch (Throwable e1) {
						PLOG.normal.warn(e1.getMessage(), e1);
					}
                    activeJobCount.decrementAndGet();
					if(finalizer != null) {
						try {
							finalizer.process();
						} catch (Throwable e1) {
							PLOG.normal.warn(e1.getMessage(), e1);
						}
					}
				}
            });
        } catch (Throwable e) {
            // When dispatch throws directly, the count is restored, the error is tagged and
            // logged, and the caller's handler is called outside any try block, so a failure there
            // reaches the caller. The finalizer does not run on this path.
            this.activeJobCount.decrementAndGet();
            final String tag = ExceptionTraceTag.generateTag(e);
            PLOG.normal.exception(e, tag);
            handler.handle(e, tag);
        }
    }

    /**
     * The Job instance checks below run in order, so a JobFlow, which is also an AbstractJob, gets
     * both the trace stamping and the flow wiring.
     */
    final void dispatchJob(JobSubmitter jobScheduler, Job job,
    		JobProcessingMethod method,
    		ExceptionHandler handler) {
        try {
            if (job instanceof AbstractJob) {
                final AbstractJob aj = (AbstractJob)job;
                // A new trace number becomes both the primary and the current trace number.
                // traceNoGenerator and timestampSource must be set before this runs.
                String traceNo = this.traceNoGenerator.createTraceNo(getServiceId());
                aj.setPrimaryTraceNo(traceNo);
                aj.setTraceNo(traceNo);
                aj.setServiceId(getServiceId());
                aj.setPrimaryTimestamp(this.timestampSource.getTimestamp());
            }
            if (job instanceof JobFlow) {
                final JobFlow jr = (JobFlow) job;
                jr.setExceptionHandler(handler);
                jr.setJobExecutor(this.jobLauncher);
                jr.setAsyncLauncher(this.jobLauncher);
                // Passing null replaces any stage set earlier through initialize(params), so the
                // flow's start() receives null parameters.
                jr.scheduleStart((JobParameters) null);
                // Completion of the flow runs the wrapped method from submitJob, which lowers the
                // active count and runs the finalizer.
                jr.setCompletionHandler(new Invoker() {

					@Override
					public void invoke() {
						method.process();
					}
                });
            }
            // Every job, whatever its type, is submitted with the label "init".
            jobScheduler.submit(job, handler, "init");
        } finally {
            // do nothing
        }
    }



}
