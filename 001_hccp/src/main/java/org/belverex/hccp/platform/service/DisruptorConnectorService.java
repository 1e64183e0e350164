/*
 * Base class for connectors that pass each submitted ConnectorContextImpl to a pool of worker
 * threads through an LMAX Disruptor ring buffer. initialize must run before submit or halt. It
 * builds the fixed thread pool, the ring buffer with its preallocated ContextHolder slots, and a
 * WorkerPool whose handlers come from the subclass's createWorkHandler. submit claims a slot,
 * stores the context in it and publishes it, and exactly one worker in the pool handles each
 * published slot. halt stops the workers and then shuts down the executor.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventFactory;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.WorkHandler;
import com.lmax.disruptor.WorkerPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.ctx.ConnectorContext;

abstract class DisruptorConnectorService extends AbstractConnector {
	/**
	 * The Disruptor requires the ring size to be a power of two; the default 4096 is one.
	 * initialize is the only reader of these settings, so the setters must be called before it.
	 */
	private int bufferSize = 4096;
	
	private int threadCount = 2;

	private boolean multiProducer = true;

	private ExecutorService executor = null;
	private WorkerPool<ContextHolder> workerPool = null;

	private RingBuffer<ContextHolder> ringBuffer;

	protected DisruptorConnectorService() {

	}

	final void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	final void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	final void setMultiProducer(boolean multiProducer) {
		this.multiProducer = multiProducer;
	}
	
	final void halt() {
		workerPool.halt();
		executor.shutdown();
	}

	protected ContextHolder createConnectorContextEvent() {
		return new ContextHolder();
	}

	@SuppressWarnings("unchecked")
	protected void initialize() {
		executor = Executors.newFixedThreadPool(threadCount,
				new ThreadCreator().setThreadNamePrefix(new StringBuilder("IPC-RBUF-").append(getName()).append('-').toString()));

		EventFactory<ContextHolder> eventFactory = new EventFactory<ContextHolder>() {
			@Override
			public ContextHolder newInstance() {
				return createConnectorContextEvent();
			}
		};

		// Multi-producer mode lets several threads call submit at the same time. Single-producer
		// mode is valid only when one thread submits.
		if (multiProducer == true) {
			ringBuffer = RingBuffer.createMultiProducer(eventFactory,
					bufferSize, new BlockingWaitStrategy());
		} else {
			ringBuffer = RingBuffer.createSingleProducer(eventFactory,
					bufferSize, new BlockingWaitStrategy());
		}

		// With an empty dependency array, the workers wait only on the producer's cursor.
		SequenceBarrier barrier = ringBuffer.newBarrier(new Sequence[] {});

		WorkHandler<ContextHolder>[] workers = new WorkHandler[threadCount];
		for (int i = 0; i < threadCount; i++) {
			workers[i] = createWorkHandler();
		}

		workerPool = new WorkerPool<ContextHolder>(ringBuffer, barrier,
				new IgnoreExceptionHandler(), workers);

		// Gating on the worker sequences stops the producer from overwriting slots that have not
		// been processed yet. When every slot is in use, ringBuffer.next blocks.
		ringBuffer.addGatingSequences(workerPool.getWorkerSequences());

		workerPool.start(executor);
	}

	abstract WorkHandler<ContextHolder> createWorkHandler();

	@Override
	public void submit(ConnectorContext context) {
		if (context instanceof ConnectorContextImpl) {
			long seq = ringBuffer.next();
			ContextHolder holder = ringBuffer.get(seq);
			holder.setContext((ConnectorContextImpl)context);
			ringBuffer.publish(seq);
		} else {
			// Any other ConnectorContext type is rejected here. A null context reaches this branch
			// too and throws NullPointerException from getClass.
			throw new ServiceException(new StringBuilder("Unsupported ConnectorContext : ").append(context.getClass().getName()).toString());
		}
	}
}
