/*
 * Dispatches connector sessions to worker threads through an LMAX Disruptor ring buffer. Pool
 * size, thread count and producer mode are set first; initialize then builds the thread pool, the
 * ring buffer and a WorkerPool of handlers from createWorkHandler. submit places each session in a
 * preallocated ConnectorHolder slot and publishes it, and stop halts the pool.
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

/**
 * 环形缓冲区连接器
 */
abstract class AbstractRingBufferConnector extends AbstractServiceConnector
{
	/**
	 * Ring buffer slot count; the Disruptor requires a power of two, as 4096 is.
	 */
	private int poolSize=1024*4;
	private int workThreads=2;
	private boolean multiProducer=true;
	private ExecutorService executor=null;
	private WorkerPool<ConnectorHolder > workerPool=null;;
	private RingBuffer<ConnectorHolder> ringBuffer;

	protected AbstractRingBufferConnector()
	{}

	final void setPoolSize(int size)
	{
		this.poolSize=size;
	}

	final void setWorkThreads(int threads)
	{
		this.workThreads=threads;
	}

	final void setMultiProducer(boolean isMultiProducer)
	{
		this.multiProducer=isMultiProducer;
	}
	
	/**
	 * Valid only after initialize, as both fields are null before it.
	 */
	final void stop()
	{
		this.workerPool.halt();
		this.executor.shutdown();
	}

	protected final ConnectorHolder createConnectorContextEvent()
	{
		return new ConnectorHolder();
	}

	protected void initialize()
	{
		this.executor=Executors.newFixedThreadPool(workThreads, new ThreadCreator().setThreadNamePrefix(String.format("IPC-RBUF-%s-", getEndpoint())));
		EventFactory<ConnectorHolder>  factory = new EventFactory<ConnectorHolder>()
		{
		  @Override
		  public ConnectorHolder newInstance()
		  {
			  return AbstractRingBufferConnector.this.createConnectorContextEvent();
		  }
    	};
		// Multi-producer mode lets several threads call submit at once; single-producer mode is
		// correct only with one submitting thread.
		if (multiProducer)
		{
			this.ringBuffer = RingBuffer.createMultiProducer(factory,poolSize,new BlockingWaitStrategy());
		}
		else // single producer
		{
			this.ringBuffer = RingBuffer.createSingleProducer(factory,poolSize,new BlockingWaitStrategy());
		}
		// A barrier with no dependent sequences lets workers read published slots directly; the
		// gating call below keeps the producer from overwriting slots not yet handled.
		SequenceBarrier servantBarrier=this.ringBuffer.newBarrier(new Sequence[0]);
		WorkHandler[] servants = new WorkHandler[this.workThreads]; 
		for (int i=0;i<this.workThreads;i++)
		{		
		  servants[i]=createWorkHandler();
		}
		this.workerPool=new WorkerPool<ConnectorHolder>(ringBuffer,servantBarrier,new IgnoreExceptionHandler(), servants);
		this.ringBuffer.addGatingSequences(this.workerPool.getWorkerSequences());
		this.workerPool.start( executor );
	  }

	/**
	 * 创建工作实体
	 */
	abstract WorkHandler<ConnectorHolder> createWorkHandler();

	@Override
	public void submit(ConnectorSession session)
	{
		// next waits while every slot is still unprocessed, so a full buffer slows callers instead
		// of dropping sessions.
		long sequence=ringBuffer.next();
		ConnectorHolder event = ringBuffer.get(sequence);
		event.setConnector(session);
		this.ringBuffer.publish(sequence);
	}

}
