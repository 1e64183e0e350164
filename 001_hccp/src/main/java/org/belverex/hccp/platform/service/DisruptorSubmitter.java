/*
 * Runs submitted jobs on a fixed thread pool fed by an LMAX Disruptor ring buffer. The setters
 * supply the pool name, buffer size, producer mode and thread count. start() must then run once
 * before any submit(), because it builds the executor, ring and worker pool that submit() writes
 * into. Each submit claims a slot, stores the job and handler in it, and publishes it. A worker
 * runs the job, sends any throwable to the handler or to the log, and clears the slot for reuse.
 * halt() stops the workers and shuts down the executor.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.WorkHandler;
import com.lmax.disruptor.WorkerPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.belverex.hccp.platform.common.ExceptionTraceTag;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;

final class DisruptorSubmitter extends JobSubmitter {

	private String poolName = null;

	private Integer bufferSize = null;

	private Boolean multiProducer = null;

	/**
	 * Defaults to one worker, while the other settings stay null until set; start() rejects a null
	 * in any of them.
	 */
	private Integer threadCount = 1;

	private ExecutorService executor = null;

	private WorkerPool<JobEvent> workerPool;

	private RingBuffer<JobEvent> ringBuffer;

	final void setPoolName(String poolName) {
		this.poolName = poolName;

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

	final void halt() {
		workerPool.halt();
		executor.shutdown();
	}

	final void start() {
		if (poolName == null || multiProducer == null || bufferSize == null || threadCount == null) {
			throw new ServiceException("Bad Configuration");
		}

		final String prefix = String.format("JP-RBUF-%s-", poolName);
		executor = Executors.newFixedThreadPool(threadCount, new ThreadCreator().setThreadNamePrefix(prefix));
		if (Boolean.TRUE.equals(multiProducer)) {
			ringBuffer = RingBuffer.createMultiProducer(JobEvent.FACTORY, bufferSize, new BlockingWaitStrategy());
		} else {
			ringBuffer = RingBuffer.createSingleProducer(JobEvent.FACTORY, bufferSize, new BlockingWaitStrategy());
		}

		final SequenceBarrier barrier = ringBuffer.newBarrier();
		// One handler per thread; WorkerPool hands each event to exactly one handler, so a job
		// runs once.
		final WorkHandler<JobEvent>[] handlers = new WorkHandler[threadCount];
		for (int i = 0; i < threadCount; i++) {
			handlers[i] = new WorkHandler<JobEvent>() {
				@Override
				public final void onEvent(JobEvent event) throws Exception {
					Job job = event.getJob();
					try {
						job.exec();
					} catch (Throwable ex) {
						String tag = ExceptionTraceTag.generateTag(ex);

						ExceptionHandler handler = null;
						if ((handler = event.getHandler()) != null) {
							handler.handle(ex, tag);
						} else {
							PLOG.normal.error(ex.getMessage(), ex);
						}
					} finally {
						// Clearing drops the job and handler references, so the reused slot does
						// not keep them reachable.
						event.clear();
					}
				}
			};
		}

		this.workerPool = new WorkerPool<JobEvent>(ringBuffer, barrier, new IgnoreExceptionHandler(), handlers);
		// Gating on the worker sequences keeps producers from overwriting slots that the workers
		// have not consumed yet.
		ringBuffer.addGatingSequences(workerPool.getWorkerSequences());
		workerPool.start(executor);
	}

	@Override
	public final void submit(Job job, ExceptionHandler handler, String key) {
		final long seq = ringBuffer.next();
		final JobEvent event = ringBuffer.get(seq);
		event.setJob(job);
		event.setHandler(handler);
		ringBuffer.publish(seq);
	}
}
