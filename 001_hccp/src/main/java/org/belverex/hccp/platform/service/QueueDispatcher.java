/*
 * Runs submitted transactions on a fixed pool of worker threads fed by a Disruptor ring buffer.
 * start must follow the setters and come before submit, hasAvailableCapacity or halt, since it
 * builds the executor, ring buffer and worker pool those methods use. submit claims a slot without
 * blocking and fails with QueueIsFullException when none is free. Each worker runs the transaction
 * and routes any failure to the event's exception handler with a generated trace tag.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.WorkHandler;
import com.lmax.disruptor.WorkerPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.belverex.hccp.platform.common.ExceptionTraceTag;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;

final class QueueDispatcher extends TransactionExecutorBase {
	private String queueName = null;
	private Integer bufferSize = null;
	private Boolean multiProducer = null; 
	/**
	 * Defaults to one worker. The other three settings have no default, and start rejects the
	 * configuration while any of them is null.
	 */
	private Integer threadCount = 1;
	private int minCapacity = 128;
	private ExecutorService executor = null;
	private WorkerPool<TransactionEvent> workerPool;
	private RingBuffer<TransactionEvent> ringBuffer;
	
	QueueDispatcher() {
	}
	
	final void setQueueName(String name) {
		this.queueName = name;
	}
	
	final void setBufferSize(Integer bufferSize) {
		this.bufferSize = bufferSize;
	}
	
	final void setMultiProducer(Boolean multiProducer) {
		this.multiProducer = multiProducer;
	}
	
	final void setThreadCount(Integer count) {
		this.threadCount = count;
	}
	
	final void halt() {
		// Workers are halted first so they stop taking events, then the executor is shut down.
		workerPool.halt();
		executor.shutdown();
	
	}
	final void start() {
		if(queueName == null || multiProducer == null ||
				bufferSize == null || threadCount == null) {
			throw new ServiceException("Bad Configuration");
		}
		int cap;
		// reserve 32 free slots per worker thread, at least 128
		if((cap = (32*threadCount)) > minCapacity) {
			// For example, 8 threads give 256, while 3 threads give 96, so 128 is kept.
			minCapacity = cap;
		}
		
		executor = Executors.newFixedThreadPool(threadCount, new ThreadCreator().setThreadNamePrefix(String.format("ITP-RBUF-%s-",queueName)));
		
		// Disruptor requires bufferSize to be a power of two and throws IllegalArgumentException
		// for other sizes.
		if(multiProducer) {
			ringBuffer = RingBuffer.createMultiProducer(TransactionEvent.FACTORY, bufferSize, new BlockingWaitStrategy());
		} else {
			ringBuffer = RingBuffer.createSingleProducer(TransactionEvent.FACTORY, bufferSize, new BlockingWaitStrategy());
		}
		SequenceBarrier sequenceBarrier = ringBuffer.newBarrier();
		WorkHandler<TransactionEvent> handlers[] = new WorkHandler[threadCount];
		for(int i = 0; i < threadCount; i++) {
			handlers[i] = new WorkHandler<TransactionEvent>() {
				@Override
				public final void onEvent(TransactionEvent event) throws Exception {
					String tag;
					ExceptionHandler exceptionHandler;
					Transaction tx = event.getTransaction();
					try {
						tx.exec();
					} catch (Throwable ex) {
						tag = ExceptionTraceTag.generateTag(ex);
						if( (exceptionHandler = event.getExceptionHandler()) != null) {
							exceptionHandler.handle(ex, tag);
						} else {
							PLOG.normal.error(ex.getMessage(), ex);
						}
					} finally {
						// reset runs after success and failure alike, before this worker takes its
						// next event.
						event.reset();
					}
				}
			};
		}
		
		workerPool = new WorkerPool<TransactionEvent>(ringBuffer,sequenceBarrier,new IgnoreExceptionHandler(),handlers);
		// Gating on the worker sequences keeps producers from claiming a slot whose event a worker
		// has not yet finished.
		ringBuffer.addGatingSequences(workerPool.getWorkerSequences());
		workerPool.start(executor);
		return; 
	}
	
	
	@Override
	public final void submit(Transaction transaction, ExceptionHandler exceptionHandler, String tag) {
		try {
			// tryNext throws InsufficientCapacityException at once instead of waiting for a free
			// slot.
			long seq = ringBuffer.tryNext();
			TransactionEvent event = ringBuffer.get(seq);
			event.setTransaction(transaction);
			event.setExceptionHandler(exceptionHandler);
			ringBuffer.publish(seq);
		} catch(InsufficientCapacityException queuefull) {
			PLOG.critical.error("ITP Queue is full, current queuing request was rejected. Please check for any SLOW TX exists ...");
			QueueIsFullException qfx = new QueueIsFullException(String.format("ITP queue <%s> is full", queueName));
			if(exceptionHandler != null) {
				// The tag is used only here; worker failures get their tag from ExceptionTraceTag
				// instead.
				exceptionHandler.handle(qfx, tag);
			} else {
				throw qfx;
			}
		}
		return;
	}
	
	
	@Override
	final boolean hasAvailableCapacity() {
		return ringBuffer.hasAvailableCapacity(minCapacity);
	}
	
}
