/*
 * Runs submitted ExternalProcess jobs on a fixed thread pool fed by an LMAX Disruptor ring buffer.
 * The setters must supply a name, buffer size, producer mode and thread count before start builds
 * the pool, the ring buffer and one work handler per thread, and submit and halt assume start has
 * run. Submission never blocks: when no slot is free the job is rejected with
 * QueueIsFullException. A failure inside a job goes to that job's ProcessExceptionHandler, or to
 * the log when the job has none.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.WorkHandler;
import com.lmax.disruptor.WorkerPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.belverex.hccp.platform.common.ExceptionTraceTag;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;

final class DisruptorProcessExecutor extends ProcessExecutorBase {

    /**
     * Null means not configured; start rejects the setup while any of these four is null.
     */
    private String name = null;
    private Integer bufferSize = null;
    private Boolean multiProducer = null;
    private Integer threadCount = 1;
    /**
     * Free slots that hasAvailableCapacity asks for. start raises it to 32 per thread when that
     * exceeds 128, so 8 threads give 256 while 2 threads keep 128.
     */
    private int capacity = 128;

    private WorkerPool<ProcessEvent> workerPool;
    private RingBuffer<ProcessEvent> ringBuffer;
    private ExecutorService executor = null;

    DisruptorProcessExecutor() {
    }

    final void setName(String name) {
        this.name = name;
    }

    final void setBufferSize(Integer bufferSize) {
        this.bufferSize = bufferSize;
    }

    final void setMultiProducer(Boolean multiProducer) {
        this.multiProducer = multiProducer;
    }

    final void setThreadCount(Integer threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Stops the workers, then closes the thread pool to new work; it does not wait for running
     * jobs.
     */
    final void halt() {
        workerPool.halt();
        executor.shutdown();
    }

    final void start() {
        if(name == null || multiProducer == null || bufferSize == null || threadCount == null){
            throw new ServiceException("Bad Configuration");
        }

        int c = 32 * threadCount;
        if(c > capacity){
            capacity = c;
        }

        executor = Executors.newFixedThreadPool(threadCount, new ThreadCreator().setThreadNamePrefix(String.format("IPP-RBUF-%s-",name)));
        // The Disruptor requires bufferSize to be a power of two; the multi-producer form is
        // needed when several threads call submit at once.
        if (multiProducer) {
            this.ringBuffer = RingBuffer.createMultiProducer(ProcessEvent.FACTORY, bufferSize, new BlockingWaitStrategy());
        } else {
            this.ringBuffer = RingBuffer.createSingleProducer(ProcessEvent.FACTORY, bufferSize, new BlockingWaitStrategy());
        }

        SequenceBarrier sequenceBarrier = ringBuffer.newBarrier(new Sequence[0]);
        WorkHandler<ProcessEvent>[] workHandlers = new WorkHandler[threadCount];

        for(int i = 0; i < threadCount; ++i) {
            // Each event goes to exactly one of these handlers, because a WorkerPool shares one
            // work sequence among its workers.
            workHandlers[i] = new WorkHandler<ProcessEvent>() {
                @Override
                public final void onEvent(ProcessEvent event) throws Exception {
                    ExternalProcess process = event.getProcess();
                    try {
                        process.execute();
                    } catch (Throwable cause) {
                        String traceNo = ExceptionTraceTag.generateTag(cause);
                        ProcessExceptionHandler exceptionHandler = event.getExceptionHandler();
                        if (exceptionHandler != null) {
                            exceptionHandler.handle(process.getProcess(), cause, traceNo);
                        } else {
                            PLOG.normal.error(cause.getMessage(), cause);
                        }
                    } finally {
                        // Clearing the slot keeps the ring buffer from holding the job and handler
                        // until the slot is reused.
                        event.reset();
                    }
                }
            };
        }

        this.workerPool = new WorkerPool(this.ringBuffer, sequenceBarrier, new IgnoreExceptionHandler(), workHandlers);
        // Gating on the worker sequences stops the producer from overwriting slots that are not
        // yet processed.
        this.ringBuffer.addGatingSequences(this.workerPool.getWorkerSequences());
        this.workerPool.start(this.executor);
    }

    @Override
    public final void submit(ExternalProcess process, ProcessExceptionHandler exceptionHandler, String traceNo) {
        try {
            // tryNext claims a slot or throws at once instead of waiting; the claimed slot is
            // filled, then published.
            long curseq = this.ringBuffer.tryNext();
            ProcessEvent event = (ProcessEvent)this.ringBuffer.get(curseq);
            event.setProcess(process);
            event.setExceptionHandler(exceptionHandler);
            this.ringBuffer.publish(curseq);
        } catch (InsufficientCapacityException e) {
            PLOG.critical.warn("IPP Queue is full, current queuing request was rejected. Please check for any SLOW PROCESS exists ...");
            QueueIsFullException exception = new QueueIsFullException(String.format("IPP queue <%s> is full", new Object[]{name}));
            if (exceptionHandler != null) {
                exceptionHandler.handle(process.getProcess(), exception, traceNo);
            } else {
                // With no handler, the rejection reaches the caller.
                throw exception;
            }
        }

    }

    @Override
    final boolean hasAvailableCapacity() {
        return this.ringBuffer.hasAvailableCapacity(this.capacity);
    }
}
