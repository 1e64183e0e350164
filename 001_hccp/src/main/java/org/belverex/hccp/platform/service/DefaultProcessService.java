/*
 * Runs message-driven processes asynchronously for one service. processMessage turns an incoming
 * platform message into a ServiceProcess, and dispatchProcess puts a dispatch task for it into a
 * slot on a Disruptor ring buffer, where a pool of worker threads picks it up. executeProcess then
 * walks the process graph one vertex per call. End and abort vertices finish through the
 * completion handler, method vertices run on a second queue and await vertices are scheduled.
 * Service and connect vertices send a message through a connector and re-enter executeProcess from
 * its callback on that queue. initialize must run first, since the ring buffer, pools and
 * scheduler stay null until then, and inFlightCount is shared with the dispatch task and its
 * handlers.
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

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.belverex.hccp.configuration.DynamicConfigurable;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.PlatformErrorCode;
import org.belverex.hccp.platform.common.PlatformStatus;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.ctx.ConnectorExceptionHandler;
import org.belverex.hccp.platform.common.ctx.ConnectorInboundPayloadConsumer;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.tx.ProcessResult;

/**
 * 默认的平台请求消息驱动的流程引擎实现,这种类型的Service处理的是异步请求消息。
 */
class DefaultProcessService extends AbstractService {
	private ConnectorFactoryHost                  connector;
	private ServiceConnectorManager               connectorManager;

	/**
	 * Disruptor calls this once per slot when the ring buffer is created; the events are reused,
	 * and only their task field changes from one publish to the next.
	 */
	private static final EventFactory<ProcessEvent> eventFactory = new EventFactory<ProcessEvent>() {
		@Override public ProcessEvent newInstance() {return new ProcessEvent();}
	};
	/**
	 * Package-visible so ProcessDispatchTask, ProcessCompletionHandler and ProcessFailureHandler
	 * can change it: a dispatch task adds one when it starts, the completion or failure handler
	 * takes one off, and getPendingCount reports the current value.
	 */
	final AtomicInteger                           inFlightCount  = new AtomicInteger(0);

	/**
	 * Becomes the ring buffer size, which Disruptor requires to be a power of two; the default
	 * 4096 is 2^12. These three defaults are replaced by whatever the factory bean sets.
	 */
	private Integer                               bufferSize         = 4096;
	private Boolean                               multiProducer      = true;
	private Integer                               workerCount        = 4;
	private ScheduledExecutorService              scheduler          = null;
	private ExecutorService                       workerExecutor     = null;
	private WorkerPool<ProcessEvent>              workerPool         = null;
	private RingBuffer<ProcessEvent>              ringBuffer         = null;
    /**
     * A separate executor for continuation steps, namely method vertices and flows resumed after a
     * connector callback, so the ring buffer carries only the first step of each process.
     */
    private final DisruptorProcessExecutor        workQueue      = new DisruptorProcessExecutor();
	/**
	 * Created in initialize and given to each dispatched process as its resume handler.
	 */
	private ProcessAsyncLauncherAdapter           monitor            = null;
    private ExpressionEvaluator                   expressionEvaluator = new ExpressionEvaluator();
    private GraphBuilder                              processGraphRepository;
	TraceNoGenerator processTraceNoProvider;
	private PlatformMessageDrivenProcessProvider  processInstanceProvider = null;
	private ExceptionHandler                      exceptionHandler;

	DefaultProcessService() {
		this.exceptionHandler = new ExceptionHandler() {
			@Override public void handle(Throwable ex, String scene) {
				inFlightCount.decrementAndGet();
				PLOG.normal.error("异步消息处理失败{}", scene);
				PLOG.normal.error(ex.getMessage(), ex);
			}
		};
	}

	final void setPlatformMessageConnector(ConnectorFactoryHost connector) {this.connector = connector;}
	final ConnectorFactoryHost getPlatformMessageConnector() {return connector;}

	final void setConnectorManager(ServiceConnectorManager connectorManager) {
		PLOG.dev.debug("PMDPPS:setConnectorManager {}", connectorManager);
		this.connectorManager = connectorManager;
	}

	final ServiceConnectorManager getConnectorManager() {return connectorManager;}

	final void setProcessInstanceProvider(PlatformMessageDrivenProcessProvider processInstanceProvider) {this.processInstanceProvider = processInstanceProvider;}
	final void setPlatformTraceNoProvider(TraceNoGenerator platformTraceNoProvider) {this.processTraceNoProvider  = platformTraceNoProvider;}
	final void setDateTimeProvider(TimestampSource dateTimeProvider) {this.timestampSource  = dateTimeProvider;}
	final void setBufferSize(Integer bufferSize) {this.bufferSize = bufferSize;}
	final void setMultiProducer(Boolean multiProducer) {this.multiProducer = multiProducer;}
	final void setWorkerCount(Integer workerCount) {this.workerCount = workerCount;}
	final void setProcessGraphRepository(GraphBuilder processGraphRepository) {this.processGraphRepository = processGraphRepository;}

	final ProcessExecutorBase getProcessQueue() {return workQueue;}

	@Override final void initialize() {
		monitor = new ProcessAsyncLauncherAdapter(this);
		super.initialize();
		// Null in any of the three sizing settings makes initialize throw ServiceException with
		// "Bad Configuration" before any thread or buffer is created.
		if (multiProducer!=null && bufferSize!=null && workerCount!=null) {
			// Two scheduler threads serve await vertices; both pools get thread name prefixes that
			// carry the service id, so their threads can be told apart per service.
			this.scheduler = Executors.newScheduledThreadPool(2, new ThreadCreator().setThreadNamePrefix(String.format("PPS-AWAIT-%s-", getServiceId())));
			this.workerExecutor = Executors.newFixedThreadPool(workerCount, new ThreadCreator().setThreadNamePrefix(String.format("PPS-MSG-%s-", getServiceId())));
			// A blocking wait strategy parks idle workers on a lock and condition instead of
			// spinning, so idle workers cost no CPU.
			this.ringBuffer = RingBuffer.createMultiProducer(eventFactory, bufferSize, new BlockingWaitStrategy());
			// The work queue gets the same name, buffer size and thread count as the ring buffer
			// side, and it is started before the worker pool.
			this.workQueue.setName(getServiceId());
			this.workQueue.setMultiProducer(multiProducer);
			this.workQueue.setBufferSize(bufferSize);
			this.workQueue.setThreadCount(workerCount);
			this.workQueue.start();

			// A barrier with no dependent sequences, so workers wait only for the producer cursor.
			@SuppressWarnings("unchecked") SequenceBarrier barrier = ringBuffer.newBarrier();
			@SuppressWarnings("unchecked") WorkHandler<ProcessEvent>[] mplWorkHandlers = new WorkHandler[workerCount];
			// One handler per worker thread; a WorkerPool gives each published event to exactly
			// one of them.
			for (int i=0; i<workerCount; i++) {
				mplWorkHandlers[i] = new WorkHandler<ProcessEvent>() {
					@Override public void onEvent(ProcessEvent event) throws Exception {
						try {
							event.task.run();
						} finally {
							// Clearing in finally drops the slot's reference to the finished task
							// even when run throws, so the process is not kept alive until the
							// slot is reused; the exception goes to IgnoreExceptionHandler and the
							// worker goes on.
							event.clear();
						}
					}
				};
			}
			this.workerPool = new WorkerPool<ProcessEvent>(ringBuffer, barrier, new IgnoreExceptionHandler(), mplWorkHandlers);
			// Gating on the worker sequences stops tryNext from handing out a slot whose event no
			// worker has taken yet; without it the producer could wrap around and overwrite
			// pending tasks.
			this.ringBuffer.addGatingSequences(workerPool.getWorkerSequences());
			// Starts one worker per handler on the fixed pool, which has workerCount threads.
			this.workerPool.start(workerExecutor);
		} else throw new ServiceException("Bad Configuration");
	}

	/**
	 * Every reply goes back through sender on the same message object. Errors raised while
	 * building or dispatching the process are caught below and answered at once with the exception
	 * text, including a full ring buffer (QueueIsFullException from dispatchProcess) or a
	 * non-numeric init timestamp.
	 */
	@SuppressWarnings("unchecked")
	void processMessage(PlatformMessage message, PlatformMessageSender sender) {
		// A fresh trace number is made for this step, while the primary trace number and initial
		// timestamp are carried over from the message.
		String primaryTraceNo = processTraceNoProvider.createTraceNo(getServiceId());
		long processTimestamp = timestampSource.getTimestamp();
		final MessageHolder processContext = new MessageHolder();
		processContext.withMessage(ExpressionPlatformMessageWrapper.of(message));
		//节点处理过程中发生异常
		try {
			PLOG.normal.debug("before get Process instance from processProvider");
			final ServiceProcess process = processInstanceProvider.getProcessInstance(message);
			PLOG.normal.debug("after get Process instance from processProvider");
			process.setServiceId(getServiceId());
			// Long.parseLong throws NumberFormatException when the platform init timestamp is null
			// or not a plain number; that lands in the catch below.
			long initialTimestamp = Long.parseLong(message.visitor().getPlatformInitTimestamp());
			process.setPrimaryTimestamp(initialTimestamp);
			process.setPrimaryTraceNo(message.visitor().getPlatformTraceNo());
			process.setTraceNo(primaryTraceNo);
			// An initial message takes the platform init timestamp as its process time, so an init
			// timestamp of 1000 gives process timestamp 1000, while any later message uses the
			// local timestamp taken above.
			if (message.visitor().isPlatformInitialMessage()) {
				process.setProcessTimestamp(initialTimestamp);
				process.setInitialProcess(true);
			} else {
				process.setProcessTimestamp(processTimestamp);
				process.setInitialProcess(false);
			}
			// Both outcomes answer the sender with the original message: on success with platform
			// status OK, on failure with the exception text set on its builder first.
			this.dispatchProcess(process, processContext, new ActionHandler() {
				@Override void handle(ServiceProcess process) {
					// Only the initial process logs its finish, keyed by the primary trace number.
					if (process.isInitialProcess()) {
						PLOG.dev.info("Process {} finished",process.getPrimaryTraceNo());
					}
					message.builder().setPlatformStatus(PlatformStatus.OK);
					sender.sendResponse(message);
				}
			}, new ProcessExceptionHandler() {
				@Override void handle(Process process, Throwable e, String code) {
					PlatformMessage.Builder builder = message.builder();
					builder.setPlatformException(e.getMessage());
					sender.sendResponse(message);
				}
			});
		} catch (Exception e) {
			PLOG.normal.error(e.getMessage(), e);
			PlatformMessage.Builder builder = message.builder();
			builder.setPlatformException(e.getMessage());
			sender.sendResponse(message);
		}
	}

	/**
	 * Callers must run initialize first, since ringBuffer is null before that. The process gets
	 * its context, condition evaluator and resume handler only after the graph lookup and the slot
	 * claim. The slot's task is a ProcessDispatchTask that a worker thread runs later.
	 */
	final void dispatchProcess(ServiceProcess process, MessageHolder message, ActionHandler actionHandler, ProcessExceptionHandler exceptionHandler) {
		try {
			String appId = getApplicationDefinition().getId();
			// The node graph is looked up on every dispatch from application id, service id and
			// process code, before a slot is claimed, so an unknown code publishes no empty slot.
			process.setCurrentNode(processGraphRepository.build(appId, getServiceId(), process.getCode()));
			// tryNext never blocks: when all bufferSize slots are claimed and no worker has taken
			// them yet, it throws InsufficientCapacityException, which becomes
			// QueueIsFullException for the caller.
			long sequence = ringBuffer.tryNext();
			// Publishing in finally keeps the claimed sequence from staying unpublished if filling
			// the slot throws; an unpublished sequence in a multi-producer ring stops workers from
			// seeing any later slot.
			try {
				ProcessEvent event = ringBuffer.get(sequence);
				process.setProcessContext(message);
				process.setConditionEvaluator(expressionEvaluator);
				process.setResumeHandler(monitor);
				event.task = new ProcessDispatchTask(this, process, actionHandler, exceptionHandler);
			} finally {ringBuffer.publish(sequence);}
		} catch (InsufficientCapacityException e) {
			throw new QueueIsFullException(e.getMessage(), e);
		}
	}

	/**
	 * Each call advances the process by one vertex and acts on it. Synchronous vertices finish or
	 * fail here. Each asynchronous branch hands the rest of the flow to another thread and
	 * returns, and that thread calls executeProcess again for the next vertex. Exceptions thrown
	 * here go to the caller, such as the catch in ProcessDispatchTask or the wrapper of the step
	 * that resumed the flow.
	 */
	@SuppressWarnings("unchecked")
	final void executeProcess(final ServiceProcess process, final ActionHandler handler, final ProcessExceptionHandler exceptionHandler) {
		FlowVertex orgNode = process.advanceNode();
		ProcessElement2 node = orgNode.getNode().getElement();
		PLOG.normal.debug("executing process node [{}]", node.toString());
		if (node instanceof ProcessEnd) {
			ProcessEnd endNode = (ProcessEnd)node;
			// A result set earlier in the flow wins; the end vertex's result is used only while
			// the result is still UNDETERMINED.
			if (process.getProcessResult() == ProcessResult.UNDETERMINED) {process.setProcessResult(endNode.getResult());}
			handler.handle(process);
			return;
		}

		// The method runs as a task on the work queue rather than on the calling thread. After it
		// returns, the same task keeps walking the graph until the next asynchronous vertex, and
		// any error along the way is reported under EXEC_PROCESS_METHOD.
		if (node instanceof ProcessMethod) {
			final String methodName = ((ProcessMethod)node).getName();
			ExternalProcess pmTask = new ExternalProcess() {
				@Override void execute() {
					try {
						process.invokeMethod(methodName);
						executeProcess(process, handler, exceptionHandler);
					} catch (Throwable e) {
						exceptionHandler.handle(process, e, "EXEC_PROCESS_METHOD");
					}
				}
			};
			workQueue.submit(pmTask, exceptionHandler, "EXEC_PROCESS_METHOD");
			return;
		}

		if (node instanceof ProcessAwait) {
			// The await task is timed on the two-thread scheduler and continues the flow through
			// the lambda.
			ProcessAwaitTask task = new ProcessAwaitTask(process, exceptionHandler, scheduler, (ProcessAwait)node, ()->executeProcess(process, handler, exceptionHandler));
			task.scheduleNext();
			return;
		}

		// Only a message-driven process can call another platform service; any other process type
		// is failed at once.
		if (node instanceof ProcessService) {
			if (process instanceof PlatformMessageDrivenProcess) {
				try {
					final ProcessService processService = (ProcessService)node;
					final PlatformMessageDrivenProcess pmdProcess = (PlatformMessageDrivenProcess)process;
					PlatformMessage inputMessage = asMessage(pmdProcess.getPlatformMessage());
					final PlatformMessage.Builder inputBuilder = inputMessage.builder();
					// The outbound call is a conversation copy of the process message, addressed
					// from this application, service and process code to the application, service
					// and code named on the vertex.
					final PlatformMessage outputMessage = inputMessage.cloneForConversation();
					final PlatformMessage.Builder outputBuilder = outputMessage.builder();
					outputMessage.visitor();
					outputBuilder.setSourceApplicationId(getApplicationDefinition().getId());
					outputBuilder.setSourceServiceId(getServiceId());
					outputBuilder.setSourceServiceCode(process.getProcessCode());
					outputBuilder.setDestinationApplicationId(processService.getApplication());
					outputBuilder.setDestinationServiceId(processService.getService());
					outputBuilder.setDestinationServiceCode(processService.getCode());
					ValueMapping requestMapping = processService.getRequestMapping();
					// Each entry's key is an expression evaluated against the process context, and
					// its value names a request parameter: an entry whose value is acctNo puts the
					// expression's string result into request parameter acctNo. A null mapping
					// adds no parameters here.
					if (requestMapping != null && requestMapping.getMappings() != null) {
						Map<String,String> requestMappingMap = requestMapping.getMappings();
						Iterator<Map.Entry<String, String>> requestMappingIterator = requestMappingMap.entrySet().iterator();
						while (requestMappingIterator.hasNext()) {
							Map.Entry<String, String> entry = requestMappingIterator.next();
							String sourceExpr = entry.getKey();
							String targetParam = entry.getValue();
							String sourceValue = expressionEvaluator.evalString(sourceExpr, process.getProcessContext());
							outputBuilder.getRequest().newValue(targetParam).set(sourceValue);
						}
					}
					// The service-call section of the process message is cleared before the call,
					// so the response mapping below writes into an empty section.
					inputBuilder.clearScc();
					ConnectorFactoryHost.ConnectorState connectorState = connector.newState();
					connectorState.withOutboundSupplier(()->{return outputMessage;});
					// On a reply, the response mapping expressions are evaluated against the reply
					// and stored in the process message's service-call section, and the status is
					// set to OK. The flow then resumes as a task on the work queue rather than
					// inside this callback.
					connectorState.withInboundConsumer((ConnectorInboundPayloadConsumer<PlatformMessage>) (r)->{
						PlatformMessage inboundPayload = r;
						ValueMapping responseMapping = processService.getResponseMapping();
						if (responseMapping != null && responseMapping.getMappings() != null) {
							MessageHolder processContext = new MessageHolder();
							processContext.withMessage(ExpressionPlatformMessageWrapper.of(inboundPayload));
							for (Map.Entry<String, String> entry: responseMapping.getMappings().entrySet()) {
								String sourceExpr = entry.getKey(); String targetParam = entry.getValue();
								String sourceValue = expressionEvaluator.evalString(sourceExpr, processContext);
								inputBuilder.getScc().newValue(targetParam).set(sourceValue);
							}
						}
						inputBuilder.setSccStatus(PlatformStatus.OK);
						ExternalProcess externalProcess = new ExternalProcess() {
							@Override void execute() {
								try {executeProcess(process, handler, exceptionHandler);}
								catch (Throwable e) {
									exceptionHandler.handle(process, e, "EXEC_PROCESS_SERVICE");
								}
							}
						};
						workQueue.submit(externalProcess, exceptionHandler, "EXEC_PROCESS_SERVICE");
					});
					// A failed call does not fail the process. The status becomes
					// EX_SERVICE_INVOCATION, with error code Timeout for a
					// ConnectorTimeoutException and Exception otherwise, and the flow resumes so
					// later vertices can read that status.
					connectorState.withExceptionHandler((ConnectorExceptionHandler) (e)->{
						PLOG.dev.error(e.getMessage(), e);
						inputBuilder.setSccStatus(PlatformStatus.EX_SERVICE_INVOCATION);
						if (e instanceof ConnectorTimeoutException)
							inputBuilder.setSccErrorCode(PlatformErrorCode.Timeout);
						else inputBuilder.setSccErrorCode(PlatformErrorCode.Exception);
						ExternalProcess externalProcess = new ExternalProcess() {
							@Override void execute() {
								try {executeProcess(process, handler, exceptionHandler);}
								catch (Throwable e) {
									exceptionHandler.handle(process, e, "EXEC_PROCESS_SERVICE");
								}
							}
						};
						workQueue.submit(externalProcess, exceptionHandler, "EXEC_PROCESS_SERVICE");
					});
					connector.publish(connectorState);
				} catch (Throwable e) {
					PLOG.dev.error(e.getMessage(), e);
					exceptionHandler.handle(process, e, "EXEC_PROCESS_SERVICE");
				}
			} else {
				//暂行不支持这种操作(在此类型节点调用外部场景)
				exceptionHandler.handle(process, new ProcessException("不支持在此类过程中调用平台服务:"+process.getClass().getName()), "EXEC_PROCESS_SERVICE");
			}
			return;
		}

		if (node instanceof ProcessConnect) {
			final ProcessConnect processConnector = (ProcessConnect)node;
			// This local shadows the connector field; in this branch it holds the named
			// ServiceConnector from the connector manager.
			org.belverex.hccp.platform.service.ServiceConnector connector = null;
			if (this.connectorManager != null) {
				connector = connectorManager.acquireConnector(processConnector.getConnector());
			} else {
				PLOG.normal.warn("connectorManager is null");
			}
			// A null manager and an unknown connector name end the same way: the process is failed
			// with a ProcessException naming the connector.
			if (connector == null) {
				PLOG.normal.error("请求的Connector不存在:[{}]",processConnector.getConnector());
				exceptionHandler.handle(process, new ProcessException("请求的Connector不存在:"+processConnector.getConnector()), "EXEC_PROCESS_SERVICE");
			} else {
				PLOG.dev.debug("ProcessConnect - getConnector {}", connector.getClass().getName());
				try {
					// A process that is not message-driven throws ClassCastException here, and the
					// catch below turns it into a failure.
					final PlatformMessageDrivenProcess pmdProcess = (PlatformMessageDrivenProcess)process;
					PlatformMessage inputMessage = asMessage(pmdProcess.getPlatformMessage());
					final PlatformMessage finalPayload = inputMessage.cloneForConversation();
					final PlatformMessage.Builder builder = finalPayload.builder();

					builder.setSourceApplicationId(getApplicationDefinition().getId());
					builder.setSourceServiceId(getServiceId());
					builder.setSourceServiceCode(process.getProcessCode());
					//动态调用Request Method
					PLOG.dev.debug("ProcessConnect - invoke Request Method with name {}", processConnector.getRequestMethod());
					// The request method gets the outbound copy before the session is built, so it
					// can fill the payload that the supplier later hands to the connector.
					process.invokeWithMessage(processConnector.getRequestMethod(), finalPayload);
					//发送请求
					ConnectorSession connectorSession = new ConnectorSession(process);
					connectorSession.setOutboundPayloadSupplier(()->{return finalPayload;});
					connectorSession.setInboundPayloadConsumer((r)->{
						PLOG.dev.debug("ProcessConnect - invoke Response Method with name {}", processConnector.getResponseMethod());
						//动态调用Response method
						r.builder().setPlatformStatus(PlatformStatus.OK);
						process.invokeWithException(processConnector.getResponseMethod(), r, null);
						ExternalProcess externalProcess = new ExternalProcess() {
							@Override void execute() {
								try {executeProcess(process, handler, exceptionHandler);}
								catch (Throwable e) {
									exceptionHandler.handle(process, e, "EXEC_PROCESS_SERVICE");
								}
							}
						};
						workQueue.submit(externalProcess, exceptionHandler, "EXEC_PROCESS_SERVICE");
					});
					connectorSession.setExceptionHandler((e)->{
						PLOG.dev.error(e.getMessage(), e);
						// On failure the outbound copy, not a reply, goes to the response method
						// together with the exception, after it is marked EX_CONNECT_INVOCATION
						// with error code Timeout or Exception. The flow then resumes.
						builder.setPlatformStatus(PlatformStatus.EX_CONNECT_INVOCATION);
						if (e instanceof ConnectorTimeoutException)
							builder.setPlatformErrorCode(PlatformErrorCode.Timeout);
						else builder.setPlatformErrorCode(PlatformErrorCode.Exception);
						process.invokeWithException(processConnector.getResponseMethod(), finalPayload, e);
						ExternalProcess externalProcess = new ExternalProcess() {
							@Override void execute() {
								try {executeProcess(process, handler, exceptionHandler);}
								catch (Throwable e) {
									exceptionHandler.handle(process, e, "EXEC_PROCESS_SERVICE");
								}
							}
						};
						workQueue.submit(externalProcess, exceptionHandler, "EXEC_PROCESS_SERVICE");
					});
					connector.submit(connectorSession);
					PLOG.dev.debug("ProcessConnector - connector.submit()");
				} catch (Throwable e) {
					PLOG.dev.error(e.getMessage(), e);
					exceptionHandler.handle(process, e, "EXEC_PROCESS_SERVICE");
				}
			}
			return;
		}

		// Unlike an end vertex, abort always overwrites the result with ABORT before the
		// completion handler runs.
		if (node instanceof ProcessAbort) {
			process.setProcessResult(ProcessResult.ABORT);
			handler.handle(process);
			return;
		}

		// A start vertex ends this call without calling either handler or moving on.
		if (node instanceof ProcessStart) return;

		// Any other element type is a definition error thrown to the caller.
		throw new ProcessException("Invalid Process Definition");
	}

	String getSourceName() {return null;}
	final void onProcessError(Process process, ExceptionHandler exceptionHandler) {}
	@Override public void run() {}
	@Override final int getPendingCount() {return inFlightCount.get();}
	@Override final int getActiveCount() {return 0;}
	/**
	 * The ring buffer workers are halted before their executor is shut down, then the work queue
	 * and the await scheduler follow. Each step is skipped when initialize never created that
	 * part, and halting the work queue depends on workerPool existing.
	 */
	@Override void shutdown() {
		this.closing = true;
		if (workerPool != null) workerPool.halt();
		if (workerExecutor != null) workerExecutor.shutdown();
		if (workerPool != null) workQueue.halt();
		if (scheduler != null) scheduler.shutdown();
	}
	@Override Collection<DynamicConfigurable> getDynamicConfigurables() {return null;}

	private void handleConnectorFailure(PlatformMessage.Builder builder, ServiceProcess process, ActionHandler handler,	ProcessExceptionHandler exceptionHandler, Throwable e) {
		PLOG.dev.error(e.getMessage(), e);
		builder.setSccStatus(PlatformStatus.EX_SERVICE_INVOCATION);
		if (e instanceof ConnectorTimeoutException)
			builder.setSccErrorCode(PlatformErrorCode.Timeout);
		else builder.setSccErrorCode(PlatformErrorCode.Exception);
		ExternalProcess externalProcess = new ExternalProcess() {
			@Override void execute() {
				try {executeProcess(process, handler, exceptionHandler);}
				catch (Throwable e) {exceptionHandler.handle(process, e, "EXEC_PROCESS_SERVICE");}
			}
		};
		workQueue.submit(externalProcess, exceptionHandler, "EXEC_PROCESS_SERVICE");
	}

	private void handleConnectorResponse(ProcessConnect processConnector, PlatformMessage.Builder builder, ServiceProcess process, ActionHandler handler,	final ProcessExceptionHandler exceptionHandler, PlatformMessage payload) {
		if (processConnector.getResponse() != null && processConnector.getResponse().getMappings() != null) {
			MessageHolder processContext = new MessageHolder();
			processContext.withMessage(ExpressionPlatformMessageWrapper.of(payload));
			for (Map.Entry<String, String> entry: processConnector.getResponse().getMappings().entrySet()) {
				String sourceExpr = entry.getKey(); String targetParam = entry.getValue();
				String sourceValue = expressionEvaluator.evalString(sourceExpr, processContext);
				builder.getScc().newValue(targetParam).set(sourceValue);
			}
		}
		builder.setSccStatus(PlatformStatus.OK);
		ExternalProcess externalProcess = new ExternalProcess() {
			@Override void execute() {
				try {executeProcess(process, handler, exceptionHandler);}
				catch (Throwable e) {
					exceptionHandler.handle(process, e, "EXEC_PROCESS_SERVICE");
				}
			}
		};
		workQueue.submit(externalProcess, exceptionHandler, "EXEC_PROCESS_SERVICE");
	}

	private static PlatformMessage asMessage(PlatformMessage payload) {return payload;}

	/**
	 * One reusable ring buffer slot. Its private constructor is reached through the outer class's
	 * factory; dispatchProcess sets task, and the worker clears it after running.
	 */
	static final class ProcessEvent {
		private Task task;
		private ProcessEvent() {}
		private void clear() {task = null;}
	}
}
