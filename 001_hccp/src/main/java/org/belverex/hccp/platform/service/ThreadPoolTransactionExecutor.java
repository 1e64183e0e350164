/*
 * Starts a fixed pool of threads that each loop taking TransactionEvent2 items from a shared fair
 * bounded queue, executing their transaction and clearing the event. Errors go to the event's
 * exception handler when one is set, else to the error log. submit, by contrast, runs the
 * transaction directly on the caller's thread without the queue.
 */
package org.belverex.hccp.platform.service;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.belverex.hccp.platform.common.ExceptionTraceTag;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;

/**
 * 交易线程池
 */
final class ThreadPoolTransactionExecutor implements TransactionExecutor
{
	private Integer queueCapacity = 1024;
	private Integer threadCount = 2;
	private BlockingQueue<TransactionEvent2> queue = null;
	private ExecutorService executor = null;
	private ShutdownFlag shutdownSignal=new ShutdownFlag();

	ThreadPoolTransactionExecutor()
	{ if (queueCapacity == null || threadCount == null)
	  { throw new ServiceException("Bad Configuration");
	  }
	  // Capacity 1024 with fair ordering, so waiting threads are served first-come.
	  queue = new ArrayBlockingQueue<TransactionEvent2>(queueCapacity, true);
	  executor = Executors.newFixedThreadPool(threadCount,new ThreadCreator().setThreadNamePrefix("TE4T-BQ-"));
	  for (int i = 0; i < threadCount; i++)
	  { QueueWorker worker = new QueueWorker(queue,shutdownSignal);
	    executor.submit(worker);
	  }
	}

	/**
	 * Sets the flag first; executor.shutdown does not interrupt workers, so each leaves its loop
	 * once its current poll returns, within about ten seconds.
	 */
	final void shutdown()
   	{ this.shutdownSignal.shutdown();
   	  if (this.executor!=null)
   	  { this.executor.shutdown();
   	  }
   	}
	
	/**
	 * 工作者
	 */
	static final class QueueWorker implements Runnable
	{
		private BlockingQueue<TransactionEvent2> queue;
		private ShutdownFlag shutdownSignal;

		private QueueWorker(BlockingQueue<TransactionEvent2> queue,ShutdownFlag shutdownSignal)
		{
			this.queue = queue;
			this.shutdownSignal=shutdownSignal;
		}

		@Override
		public void run()
		{
			while (!shutdownSignal.isShutdown())
			{
				try
				{
					TransactionEvent2 evt;
					// The ten-second timeout lets an idle worker recheck the shutdown flag.
					evt = queue.poll(10, TimeUnit.SECONDS);
					if (evt == null)
					{
						continue;
					}
					Transaction tx = evt.getTransaction();
					PLOG.normal.debug(String
							.format("TRACE_SESSION handle TX Event, TraceNo:%s, Event:%s ",
									tx.getTraceNo(), evt.toString()));
					try
					{
						tx.exec();
					} catch (Throwable ex)
					{
						String tag = ExceptionTraceTag.generateTag(ex);
						ExceptionHandler exHandler;
						if ((exHandler = evt.getExceptionHandler()) != null)
						{
							exHandler.handle(ex, tag);
							// The finally block still clears the event before the loop continues.
							continue;
						} else
						{
							PLOG.normal.error(ex.getMessage(), ex);
						}
					} finally
					{
						evt.clear();
					}

				}
				catch (InterruptedException ex)
				{}
			}
		}
	}

	@Override
	public void submit(Transaction tx,ExceptionHandler exHandler,String exTag)
	{ tx.exec();
	}

}
