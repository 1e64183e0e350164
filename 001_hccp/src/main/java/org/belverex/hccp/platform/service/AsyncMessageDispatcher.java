/*
 * Turns incoming messages into transactions and runs them asynchronously. enqueue claims a slot in
 * a Disruptor ring buffer, and a pooled worker runs the stored task, which calls runTransaction to
 * build the transaction through the TransactionBuilder, fill in trace data, attach completion and
 * exception callbacks and submit it to queueConfig. submitAsync skips the ring buffer and submits
 * straight to the same queue. Both paths share the inFlight counter, which is raised when work
 * starts, lowered by the completion or exception callbacks, and reported by getPendingCount.
 * initialize must run before enqueue or submitAsync, because it creates the ring buffer and
 * executor and starts the queue.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventFactory;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.WorkHandler;
import com.lmax.disruptor.WorkerPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.belverex.hccp.platform.common.ExceptionTraceTag;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.MessageContext;

/**
 *
 * 异步消息调度机制
 *
 */
abstract class AsyncMessageDispatcher extends AbstractService {
	/**
	 * 异步调度事件载体
	 *
	 */
	static class TaskEvent {
		/**
		 * Task for this slot: enqueue sets it before publishing, and clear nulls it after a worker
		 * has run it.
		 */
		private Task task;

		/**
		 * Slots are built through eventFactory when the ring buffer is created and are reused for
		 * every later sequence.
		 */
		private TaskEvent() {

		}

		/**
		 * Drops the task reference once it has run, so a reused slot does not keep the finished
		 * task and its message reachable.
		 */
		private void clear() {
			this.task = null;
		}
	}

	/**
	 * Disruptor preallocates one TaskEvent per ring slot through this factory, so events are
	 * reused rather than created per message.
	 */
	private static final EventFactory<TaskEvent> eventFactory = new EventFactory<TaskEvent>() {
		@Override
		public TaskEvent newInstance() {
			return new TaskEvent();
		}
	};

	//
	// 未完成任务总数
	//
	final AtomicInteger inFlight = new AtomicInteger(0);

	//
	// 异步消息调度环形缓冲区大小
	//
	private Integer ringBufferSize = 4096;

	/**
	 * Read only in initialize, so a change after that has no effect. Disruptor needs a power of
	 * two, e.g. the default 4096 = 2^12.
	 */
	final void setRingBufferSize(Integer ringBufferSize) {
		this.ringBufferSize = ringBufferSize;
	}

	/**
	 * Forwarded to queueConfig in initialize; a null value makes initialize throw.
	 */
	private Boolean multiProducer = true;

	final void setMultiProducer(Boolean multiProducer) {
		this.multiProducer = multiProducer;
	}

	//
	// 异步消息调度工作线程数量
	//
	private Integer threadCount = 4;

	/**
	 * Sets the executor pool size and the number of ring-buffer workers, and is forwarded to
	 * queueConfig. It is read only in initialize.
	 */
	final void setThreadCount(Integer threadCount) {
		this.threadCount = threadCount;
	}

	//
	// 线程
	//
	private ExecutorService executor = null;

	//
	// 工作池
	//
	private WorkerPool<TaskEvent> workerPool = null;

	//
	// 消息调度盘
	//
	private RingBuffer<TaskEvent> ringBuffer = null;

	//
	// 交易构造器
	//
	private TransactionBuilder transactionBuilder;

	final void setTransactionBuilder(TransactionBuilder transactionBuilder) {
		this.transactionBuilder = transactionBuilder;
	}

	//
	// 处理队列
	//
	final QueueDispatcher queueConfig = new QueueDispatcher();

	/**
	 * Exposes the processing queue that submitAsync submits transactions to.
	 */
	final TransactionExecutorBase getQueue() {
		return queueConfig;
	}

	//
	// 运行时方法
	//
	private DispatcherAdapter runtime = null;

	/**
	 * 初始化处理队列与工作线程池，配置不全时抛出异常
	 */
	@Override
	void initialize() {
		// Built first. runTransaction and submitAsync cast it to TransactionExecutor and
		// TransactionAsyncLauncher and hand it to each MessageService.
		this.runtime = new DispatcherAdapter(this);
		//
		// 初始化
		//
		super.initialize();

		// The setters accept null, so nulls are rejected here before any thread or buffer is
		// created.
		if (this.multiProducer == null) {
			throw new ServiceException("Bad Configuration");
		}

		if (this.ringBufferSize == null) {
			throw new ServiceException("Bad Configuration");
		}

		if (this.threadCount == null) {
			throw new ServiceException("Bad Configuration");
		}

		//
		// 初始化执行者
		//
		this.executor = java.util.concurrent.Executors.newFixedThreadPool(threadCount,
			new ThreadCreator().setThreadNamePrefix(String.format("TPS-MSG-%s-", getServiceId())));

		//
		// 多生产者
		//
		this.ringBuffer = RingBuffer.createMultiProducer(eventFactory, ringBufferSize, new BlockingWaitStrategy());

		// The queue is named after the service and gets the same producer mode, size and thread
		// count as this dispatcher. It is started before the worker pool.
		this.queueConfig.setQueueName(getServiceId());

		this.queueConfig.setMultiProducer(this.multiProducer);

		this.queueConfig.setBufferSize(this.ringBufferSize);

		this.queueConfig.setThreadCount(threadCount);

		this.queueConfig.start();

		//
		// 工作池
		//
		SequenceBarrier barrier = this.ringBuffer.newBarrier();
		// One handler per thread. WorkerPool hands each published sequence to exactly one handler,
		// so with threadCount 4 up to four tasks run at once.
		WorkHandler<TaskEvent>[] workers = new WorkHandler[threadCount];
		for (int i = 0; i < threadCount; i++) {
			workers[i] = new WorkHandler<TaskEvent>() {

				@Override
				public void onEvent(TaskEvent taskEvent) throws Exception {
					// clear sits in finally so that even a task that throws does not stay
					// referenced by its slot.
					try {
						taskEvent.task.run();
					} finally {
						taskEvent.clear();
					}
				}
			};
		}
		//
		// 工作池
		//
		this.workerPool = new WorkerPool<TaskEvent>(this.ringBuffer, barrier, new IgnoreExceptionHandler(), workers);
		//
		// 环形缓冲区
		//
		this.ringBuffer.addGatingSequences(this.workerPool.getWorkerSequences());
		//
		// 启动工作者
		//
		this.workerPool.start(this.executor);
	}

	/**
	 * 调度对应任务，缓冲区已满时抛出QueueIsFullException
	 */
	final void enqueue(Message message, ResponseMessageSender sender) {
		// tryNext does not wait. When every slot is claimed and not yet consumed (4096 by
		// default), it throws InsufficientCapacityException, which is turned into
		// QueueIsFullException below.
		try {
			long sequence = this.ringBuffer.tryNext();
			// publish runs in finally so that a claimed sequence is always published. A claimed
			// but unpublished sequence would stall the workers behind it.
			try {
				TaskEvent taskEvent = this.ringBuffer.get(sequence);
				// The task is only built here; it runs later on a worker thread and captures
				// message and sender.
				taskEvent.task = new Task() {
					@Override
					public void run() {
						// Set by the exception handler after it has lowered inFlight. The outer
						// catch then decrements only when the handler has not already done so.
						final AtomicBoolean released = new AtomicBoolean(false);
						try {
							//
							// 当前执行中计1
							//
							inFlight.incrementAndGet();

							//
							// 运行交易
							//
							runTransaction(queueConfig, message, new MessageProcessingMethod() {
								@Override
								public void process(Message responseMessage) {
									// The finally lowers inFlight even if sending or the adapter
									// call throws, balancing the increment made when the task
									// started.
									try {
										// A close-without-response reply closes the connection
										// with no payload. Any other reply takes the request's
										// context and the success status before it is sent.
										if (responseMessage.isCloseWithoutResponse()) {
											//
											// 发送关闭连接空数据
											//
											sender.closeWithoutResponse();
										} else {
											//
											// 响应请求
											//
											responseMessage.copyContextFrom(message);

											responseMessage.getMessageContext().setStatusCode("SVC-00000");

											sender.sendResponse(responseMessage);
										}

										//
										// 通知服务适配器消息已处理
										//
										if (serviceAdapter != null) {
											serviceAdapter.messageProcessed(responseMessage);
										}
									} finally {
										//
										// 完成执行中计1
										//
										inFlight.decrementAndGet();
									}
								}
							}, new ExceptionHandler() {
								@Override
								public void handle(Throwable tr, String stageName) {
									try {
										// A non-null stage name is used as the trace tag itself,
										// and only a null stage gets a tag generated from the
										// throwable. E.g. the queue-full path passes "pre-init",
										// which becomes the logged tag.
										String transactionTraceTag = stageName;
										if (stageName == null) {
											//
											// 生成跟踪号
											//
											transactionTraceTag = ExceptionTraceTag.generateTag(tr);
										}

										//
										// 记录异常
										//
										PLOG.normal.exception(tr, transactionTraceTag);

										//
										// 检查是否需要回应消息，如果需要回应，则构造返回消息
										//
										if (message.isCloseWithoutResponse()) {
											//
											// 发送关闭连接空数据
											//
											sender.closeWithoutResponse();
										} else {
											//
											// 需要响应的消息，则尝试给出请求失败响应
											//
											Message failedResponseMessage = message.empty();
											// When empty() returns null, no failure reply can be
											// built, so the connection is closed instead and the
											// case is logged to both the normal and critical logs.
											if (failedResponseMessage == null) {
												PLOG.normal.error("empty() return null in Message Class {}",
													message.getClass().getName());

												PLOG.critical.warn("empty() return null in Message Class {}",
													message.getClass().getName());

												//
												// 不能创建返回消息
												//
												sender.closeWithoutResponse();
											} else {
												// Errors while sending the failure reply are only
												// logged, so the handler still reaches its finally
												// and releases the counter.
												try {
													failedResponseMessage.getMessageContext()
														.setExceptionTag(transactionTraceTag);
													failedResponseMessage.getMessageContext()
														.setStatusCode("HCCP-EX-SVC-20000");
													failedResponseMessage.getMessageContext()
														.setStatusMessage(tr.getMessage());

													sender.sendResponse(failedResponseMessage);
												} catch (Throwable t) {
													// 不再处理
													PLOG.normal.warn(t.getMessage(), t);
												}
											}
										}
									} finally {
										//
										// 完成执行中计1
										//
										inFlight.decrementAndGet();
										released.set(true);
									}
								}
							});
						} catch (Throwable t) {
							//
							// 完成执行中计1
							//
							if (!released.get()) {
								// Without the released check, a throw after the exception handler
								// had run would lower inFlight twice for one request.
								inFlight.decrementAndGet();
							}

							//
							// 记录异常
							//
							String transactionTraceTag = ExceptionTraceTag.generateTag(t);
							PLOG.normal.exception(t, transactionTraceTag);

							//
							// 检查是否需要回应消息，如果需要回应，则构造返回消息
							//
							if (message.isCloseWithoutResponse()) {
								//
								// 发送关闭连接空数据
								//
								sender.closeWithoutResponse();
							} else {
								//
								// 需要响应的消息，则尝试给出请求失败响应
								//
								Message failedResponseMessage = message.empty();
								if (failedResponseMessage == null) {
									PLOG.normal.error("empty() return null in Message Class {}",
										message.getClass().getName());

									PLOG.critical.warn("empty() return null in Message Class {}",
										message.getClass().getName());

									//
									// 不能创建返回消息
									//
									sender.closeWithoutResponse();
								} else {
									try {
										failedResponseMessage.getMessageContext()
											.setExceptionTag(transactionTraceTag);
										failedResponseMessage.getMessageContext().setStatusCode("HCCP-EX-SVC-20000");
										failedResponseMessage.getMessageContext().setStatusMessage(t.getMessage());

										sender.sendResponse(failedResponseMessage);

										//
										// 通知服务适配器消息已处理
										//
										if (serviceAdapter != null) {
											// Unlike the exception-handler path, this path also
											// reports the failure reply to the service adapter.
											serviceAdapter.messageProcessed(failedResponseMessage);
										}
									} catch (Throwable tt) {
										// 不再处理
										PLOG.normal.warn(tt.getMessage(), tt);
									}
								}
							}
						}
					}
				};
			} finally {
				this.ringBuffer.publish(sequence);
			}
		} catch (InsufficientCapacityException t) {
			// Callers see a full dispatch buffer as QueueIsFullException, with the Disruptor
			// exception kept as its cause.
			throw new QueueIsFullException(t.getMessage(), t);
		}
	}

	/**
	 * 构造交易并提交到指定队列
	 */
	final void runTransaction(TransactionExecutorBase queue, Message message, MessageProcessingMethod processingMethod,
		ExceptionHandler exceptionHandler) {
		// Throwables are rethrown unchanged; from enqueue they reach the task's outer catch, which
		// logs them and answers the request.
		try {
			//
			// 构造交易
			//
			Transaction transaction = this.transactionBuilder.createTransaction(message);

			// A null transaction becomes a ServiceException, so the caller's failure path still
			// answers the request.
			if (transaction == null) {
				throw new ServiceException("get null from TransactionBuilder");
			}

			//
			// 设置缺省参数
			//
			if (transaction instanceof BaseTransaction) {
				// On this path the transaction's own trace number is the request's primary trace
				// number, whereas submitAsync gives each transaction a fresh one.
				final BaseTransaction baseTransaction = (BaseTransaction) transaction;

				MessageContext messageCtx = message.getMessageContext();
				baseTransaction.setTraceNo(messageCtx.getPrimaryTraceNo());
				baseTransaction.setPrimaryTraceNo(messageCtx.getPrimaryTraceNo());
				baseTransaction.setServiceId(messageCtx.getPrimaryServiceId());
				baseTransaction.setPrimaryTimestamp(messageCtx.getPrimaryTimestamp());

				// Lets the transaction draw more trace numbers later through createTraceNo, which
				// calls back into generateTraceNo.
				baseTransaction.setTraceNoGenerator(this.traceNoSupplier);

				//
				// 持久化交易
				//
				persistTransaction(baseTransaction);
			}

			if (transaction instanceof MessageService) {
				//
				// 消息服务某些组件由运行容器设置
				//
				final MessageService messageService = (MessageService) transaction;

				// Container parts are attached first. initTransaction then makes start(message)
				// the first step, which exec runs once the queue executes the transaction.
				messageService.setExceptionHandler(exceptionHandler);
				messageService.setTransactionExecutor((TransactionExecutor) this.runtime);
				messageService.setAsyncLauncher((TransactionAsyncLauncher) this.runtime);

				/*
				 * 初始化
				 */
				messageService.initTransaction(message);

				// On completion the reply goes to processingMethod first, and the flow report is
				// written afterwards.
				messageService.setCompletion(new MessageHandler() {
					@Override
					public void invoke(Message responseMessage) {
						//
						// 处理层返回
						//
						processingMethod.process(responseMessage);

						//
						// 记录流程报告
						//
						reportTransaction(messageService);
					}
				});
			}

			// A full queue does not throw here. The exception handler is called with stage
			// "pre-init", so the request gets a failure reply through the same path as a failed
			// transaction.
			if (queue.hasAvailableCapacity()) {
				queue.submit(transaction, exceptionHandler, "init");
			} else {
				exceptionHandler
					.handle(new QueueIsFullException(
						"ITP Queue is full, current message request was rejected. Please check for any SLOW TX exists ..."),
						"pre-init");
			}
		} catch (Throwable t) {
			//
			// 交易创建失败，抛出，请求方直接处理
			//
			throw t;
		}

	}

	/**
	 * 子类实现的生成跟踪号功能
	 */
	abstract String generateTraceNo();

	//
	// 跟踪号提供者
	//
	private NamedProvider traceNoSupplier = new NamedProvider() {
		// Adapts generateTraceNo to the NamedProvider handed to each BaseTransaction.
		@Override
		String getName() {

			return generateTraceNo();
		}
	};

	//
	// 本服务请求处理默认异常处理器
	//
	private final ExceptionHandler defaultTxExceptionHandler = new ExceptionHandler() {
		// Used by submitAsync when the caller passes no handler. It releases the inFlight slot
		// taken there and only logs, because no reply is sent on the async path.
		@Override
		public void handle(Throwable t, String stageName) {
			//
			// 当前执行中计减1
			//
			inFlight.decrementAndGet();

			//
			// 记录异常
			//
			PLOG.normal.error("异步消息处理失败{}", stageName);
			PLOG.normal.error(t.getMessage(), t);
		}
	};

	/**
	 * 提交异步消息
	 *
	 */
	final void submitAsync(Message message, ExceptionHandler exceptionHandler) throws QueueIsFullException {
		try {
			final Transaction transaction = this.transactionBuilder.createTransaction(message);
			if (transaction == null) {
				throw new ServiceException("get null from TransactionBuilder");
			}

			//
			// 设置缺省参数
			//
			if (transaction instanceof BaseTransaction) {
				final BaseTransaction baseTransaction = (BaseTransaction) transaction;

				MessageContext messageCtx = message.getMessageContext();
				// Each async transaction gets a new trace number but keeps the request's primary
				// trace number, service id and timestamp.
				baseTransaction.setTraceNo(generateTraceNo());
				baseTransaction.setPrimaryTraceNo(messageCtx.getPrimaryTraceNo());
				baseTransaction.setServiceId(messageCtx.getPrimaryServiceId());
				baseTransaction.setPrimaryTimestamp(messageCtx.getPrimaryTimestamp());

				baseTransaction.setTraceNoGenerator(this.traceNoSupplier);

				//
				// 持久化交易
				//
				persistTransaction(baseTransaction);
			}

			if (transaction instanceof MessageService) {
				//
				// 消息服务某些组件由运行容器设置
				//
				final MessageService messageService = (MessageService) transaction;

				// A null caller handler is replaced by NoOpExceptionHandler for the transaction's
				// own steps, but by defaultTxExceptionHandler for the queue submission below.
				messageService.setExceptionHandler(exceptionHandler != null ? exceptionHandler : NoOpExceptionHandler.INSTANCE);
				messageService.setTransactionExecutor((TransactionExecutor) this.runtime);
				messageService.setAsyncLauncher((TransactionAsyncLauncher) this.runtime);

				/*
				 * 初始化
				 */
				messageService.initTransaction(message);

				// Completion only releases the inFlight slot and writes the flow report; no reply
				// is sent.
				messageService.setCompletion(new MessageHandler() {
					@Override
					public void invoke(Message responseMessage) {
						//
						// 当前执行中计减1
						//
						inFlight.decrementAndGet();

						//
						// 记录流程报告
						//
						reportTransaction(messageService);
					}
				});
			}

			// The counter is raised before the capacity check and lowered again if the queue is
			// full, so a rejected submit leaves it unchanged.
			inFlight.incrementAndGet();

			//
			// 检查队列状况
			//
			if (!this.getQueue().hasAvailableCapacity()) {
				inFlight.decrementAndGet();
				throw new QueueIsFullException("处理队列已满");
			}

			//
			// 加入处理队列
			//
			this.getQueue().submit(transaction, exceptionHandler != null ? exceptionHandler : defaultTxExceptionHandler, "async-init");
		} catch (Throwable t) {
			//
			// 交易创建失败，抛出，请求方直接处理
			//
			throw t;
		}

	}

	/**
	 * 待处理消息数
	 *
	 * @return 待处理消息数
	 */
	@Override
	final int getPendingCount() {
		// Counts enqueued tasks that have started but whose reply or failure is not yet handled,
		// plus async transactions not yet completed. Messages still waiting in the ring buffer are
		// not counted.
		return this.inFlight.get();
	}

	/**
	 * 正在处理的消息数，固定返回0
	 */
	@Override
	final int getActiveCount() {
		return 0;
	}
}
