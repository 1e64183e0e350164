/*
 * Sends each queued outbound platform message to an endpoint found through the registration
 * client, over its own short-lived TCP connection, and hands the reply or any error back to the
 * request's ConnectorState. Callers build a state with newState() and its with* methods and
 * publish() it into a Disruptor ring buffer. A pool of work handlers takes each event, resolves
 * the address and starts a Netty connect whose pipeline frames and codes the messages.
 * InboundHandler then delivers the first decoded reply and closes the channel. initialize() must
 * run after the setters and before publish(); halt() stops the workers and the event loops.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventFactory;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.WorkHandler;
import com.lmax.disruptor.WorkerPool;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.ctx.ConnectorConnectException;
import org.belverex.hccp.platform.common.ctx.ConnectorExceptionHandler;
import org.belverex.hccp.platform.common.ctx.ConnectorInboundPayloadConsumer;
import org.belverex.hccp.platform.common.ctx.ConnectorOutboundPayloadSupplier;
import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.core.ServiceRegistrationServiceClient;
import org.belverex.hccp.platform.core.ServiceTicket;

class ConnectorFactoryHost {
	
	/**
	 * Reusable ring slot; it only holds a reference to the state most recently published into it.
	 */
	static final class ConnectorEvent{
		private ConnectorState state;

		final ConnectorState getState() {
			return state;
		}

		final void setState(ConnectorState state) {
			this.state = state;
		}
		
	}
	
	/**
	 * Per-request context: the source of the outbound message, the targets for the reply and
	 * errors, counters and a phase flag. A callback left null turns the matching poll, delivery or
	 * error report into a no-op, and polling then returns null.
	 */
	static final class ConnectorState{
		private static final int IDLE=0;
		private static final int SENDING = IDLE+1;
		private static final int RECEIVING = IDLE+2;
		private ConnectorOutboundPayloadSupplier<PlatformMessage> outboundSupplier;
		private ConnectorInboundPayloadConsumer<PlatformMessage> inboundConsumer=null;
		private ConnectorExceptionHandler exceptionHandler=null;
		private int attempts=0;
		private int timeouts=0;
		private int errors=0;
		private int phase = IDLE;

		final ConnectorState withOutboundSupplier(ConnectorOutboundPayloadSupplier<PlatformMessage> outboundSupplier) {
			this.outboundSupplier = outboundSupplier;
			return this;
		}
		final ConnectorState withInboundConsumer(ConnectorInboundPayloadConsumer<PlatformMessage> inboundConsumer) {
			this.inboundConsumer = inboundConsumer;
			return this;
		}
		final ConnectorState withExceptionHandler(ConnectorExceptionHandler exceptionHandler) {
			this.exceptionHandler = exceptionHandler;
			return this;
		}
		final int getAttempts() {
			return attempts;
		}
		final void setAttempts(int attempts) {
			this.attempts = attempts;
		}
		final int getTimeouts() {
			return timeouts;
		}
		final void setTimeouts(int timeouts) {
			this.timeouts = timeouts;
		}
		final int getErrors() {
			return errors;
		}
		final void setErrors(int errors) {
			this.errors = errors;
		}
		/**
		 * Asks the supplier on every call; a null result makes the work handler report a resolve
		 * error.
		 */
		final PlatformMessage pollOutbound() {
			if(this.outboundSupplier!=null)
			return this.outboundSupplier.getOutboundPayload();
			return null;
		}
		private final void deliver(PlatformMessage inbound) {
			if(this.inboundConsumer!=null) this.inboundConsumer.accept(inbound);
		}
		private final void handleError(Throwable error) {
			if(this.exceptionHandler!=null) this.exceptionHandler.handle(error);
		}
		final void beginSending() {
			phase = SENDING;
			PLOG.normal.debug("Connector is in Sending Phase");
		}
		final void beginReceiving() {
			phase = RECEIVING;
			PLOG.normal.debug("Connector is in Receiving Phase");
		}
		final boolean isSending() {
			if(phase==SENDING)return true;
			return false;
		}
		final boolean isReceiving() {
			if(phase==RECEIVING)return true;
			return false;
		}
		
	}
	
	
	/**
	 * In seconds, as passed to Netty's int-argument timeout handlers.
	 */
	private int readTimeout;
	private int writeTimeout;
	private int ioThreads=2;
	
	EventLoopGroup eventLoopGroup=null;
	private PlatformMessageDecoder stateHandler=null;
	private PlatformMessageEncoder encoder=null;
	
	ServiceRegistrationServiceClient registrationClient;
	
	final void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	final void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}
	final void setIoThreads(int ioThreads) {
		this.ioThreads = ioThreads;
	}
	
	/**
	 * Ring size; Disruptor accepts only powers of two, so 4096 works while 4000 makes initialize()
	 * throw.
	 */
	private int bufferSize=4*1024;
	private int workerCount=2;
	/**
	 * True lets publish() run on many threads at once; false selects the single-producer ring,
	 * which expects one publishing thread.
	 */
	private boolean multiProducer=true;
	private ExecutorService workerExecutor=null;
	private WorkerPool<ConnectorEvent> workerPool=null;
	private RingBuffer<ConnectorEvent> ringBuffer;
	private String connectorName;
	final void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	final void setWorkerCount(int workerCount) {
		this.workerCount = workerCount;
	}

	final void setMultiProducer(boolean multiProducer) {
		this.multiProducer = multiProducer;
	}
	
	final String getConnectorName() {
		return connectorName;
	}

	final void setConnectorName(String connectorName) {
		this.connectorName = connectorName;
	}
	/**
	 * Needs initialize() to have run, or these fields are still null; the workers halt first, then
	 * their executor, and the event loops last.
	 */
	final void halt() {
		this.workerPool.halt();
		this.workerExecutor.shutdown();
		this.eventLoopGroup.shutdownGracefully();
	}
	/**
	 * Reads every setting, so all setters must come first; a null connector name appears as null
	 * in the thread names.
	 */
	protected final void initialize() {
		eventLoopGroup = new NioEventLoopGroup(ioThreads,new ThreadCreator().setThreadNamePrefix(String.format("PM-NTC-%s-",getConnectorName())));
		stateHandler = new PlatformMessageDecoder();
		encoder = new PlatformMessageEncoder();
		
		workerExecutor= Executors.newFixedThreadPool(this.workerCount,new ThreadCreator().setThreadNamePrefix(String.format("IPC-RBUF-%s-",getConnectorName())));
		final EventFactory<ConnectorEvent> eventFactory=new EventFactory<ConnectorEvent>() {
			@Override
			public final ConnectorEvent newInstance() {
				return ConnectorFactoryHost.this.newEvent();
			}
		};
		
		if(this.multiProducer) {
			this.ringBuffer = RingBuffer.createMultiProducer(eventFactory, this.bufferSize, new BlockingWaitStrategy());
		}else {
			this.ringBuffer = RingBuffer.createSingleProducer(eventFactory, this.bufferSize, new BlockingWaitStrategy());
		}
		// Workers wait on this barrier for published events, blocking on a lock while the ring is
		// empty.
		SequenceBarrier barrier=this.ringBuffer.newBarrier();
		
		// The pool hands each event to exactly one handler, so up to workerCount requests are
		// resolved and connected at once.
		WorkHandler<ConnectorEvent>[] workers= new WorkHandler[this.workerCount];
		for(int i=0;i<this.workerCount;i++) {
			workers[i]=newWorkHandler();
		}
		
		// Exceptions thrown by a handler are logged and dropped, so a failing event does not stop
		// its worker.
		this.workerPool= new WorkerPool<>(this.ringBuffer, barrier, new IgnoreExceptionHandler(), workers);
		
		// Gating stops publish() from wrapping round onto slots the workers have not yet taken.
		this.ringBuffer.addGatingSequences(this.workerPool.getWorkerSequences());
		
		workerPool.start(workerExecutor);
	}
	
	/**
	 * next() waits while all bufferSize slots are still pending; for example, 4096 unhandled
	 * requests block the caller until a worker takes one.
	 */
	final void publish(ConnectorState state) {
		long seqNumber= this.ringBuffer.next();
		ConnectorEvent event=this.ringBuffer.get(seqNumber);
		event.setState(state);
		this.ringBuffer.publish(seqNumber);
	}
	
	final ConnectorState newState() {
		return new ConnectorState();
	}

	private final ConnectorEvent newEvent() {
		return new ConnectorEvent();
	}
	/**
	 * Inbound bytes pass the read timeout, the frame decoder and the shared decoder before
	 * reaching InboundHandler; writes from the channel pass the encoder, the length prepender and
	 * the write timeout. A frame is a 4-byte length that counts only the body, so a 5-byte body is
	 * sent as 00 00 00 05 followed by the body, and the decoder strips those 4 bytes again. A new
	 * InboundHandler is made per channel because it is tied to one request.
	 */
	final void initPipeline(SocketChannel ch,ConnectorEvent stateHolder) throws Exception {
		ChannelPipeline pipeline = ch.pipeline();
		pipeline.addLast(new WriteTimeoutHandler(writeTimeout));
		pipeline.addLast(new ReadTimeoutHandler(readTimeout));
		pipeline.addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
		pipeline.addLast(new LengthFieldPrepender(4, 0, false));
		pipeline.addLast(stateHandler);
		pipeline.addLast(encoder);
		pipeline.addLast(new InboundHandler(stateHolder));
	}
	
	private final WorkHandler<ConnectorEvent> newWorkHandler(){
		return new WorkHandler<ConnectorEvent>() {

			@Override
			public final void onEvent(final ConnectorEvent event) throws Exception {
				final ConnectorState state = event.getState();
				// The ring slot is reused once this returns, so the channel gets its own holder
				// for the same state.
				final ConnectorEvent holder = newEvent();
				holder.setState(state);
				PlatformMessage payload = state.pollOutbound();
				try {
					String address;
					int port;
					try {
						// Each early return reports through the state's exception handler and
						// opens no connection.
						if (registrationClient == null) {
							state.handleError(new ServiceException(
									"Can't resolve Service Endpoint because ManagedServiceAgent is null"));
							return;
						}
						// A null payload throws here and is reported by the catch below.
						PlatformMessage.Visitor visitor = payload.visitor();
						final String destAppId = visitor.getDestinationApplicationId();
						final String destSvcId = visitor.getDestinationServiceId();
						final String destSvcCode = visitor.getDestinationServiceCode();
						ServiceTicket ticket;
						// The lookup uses both the source and the destination identifiers; a null
						// ticket is reported with the destination written as app:svc:code.
						if ((ticket = registrationClient.acquireServiceTicket(visitor.getSourceApplicationId(),
								visitor.getSourceServiceId(),visitor.getSourceServiceCode(),
								visitor.getDestinationApplicationId(), visitor.getDestinationServiceId(),
								visitor.getDestinationServiceCode())) == null) {
							state.handleError(new ServiceException(String.format("Service Endpoint not found for %s:%s:%s",
									destAppId, destSvcId, destSvcCode)));
							return;
						}
						address = ticket.getAddress();
						port = ticket.getPort();
					} catch (Throwable e) {
						state.handleError(
								new ServiceException("Resolve Service Endpoint Error:" + e.getMessage(), e));
						return;
					}

					Bootstrap b = new Bootstrap();
					b.channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch) throws Exception {
							initPipeline(ch,holder);
						}
					}).group(eventLoopGroup);
					ChannelFuture cf = b.connect(new InetSocketAddress(address, port));
					cf.addListener(new ChannelFutureListener() {
						@Override
						public void operationComplete(ChannelFuture future) throws Exception {
							if (future.isSuccess()) {
								future.channel().writeAndFlush(state.pollOutbound());
							} else {
								// The cause may be null; a fixed message is used in that case.
								ConnectorConnectException cce;
								if (future.cause() != null) {
									cce = new ConnectorConnectException(future.cause().getMessage(), future.cause());
								} else {
									cce = new ConnectorConnectException("连接失败");
								}
								state.handleError(cce);
							}
						}
					});
				} catch (Throwable e) {
					throw e;
				}
			}
			
		};
	}
	
	final void setRegistrationClient(ServiceRegistrationServiceClient registrationClient) {
		this.registrationClient = registrationClient;
	}
	
	/**
	 * Last handler of a connector channel; it ends the request tied to its event.
	 */
	final class InboundHandler extends ChannelInboundHandlerAdapter{
		
		private ConnectorFactoryHost owner;
		private ConnectorEvent event;
		
		InboundHandler(final ConnectorEvent event){
			this.event = event;
		}
		@Override
		public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			// Only a decoded PlatformMessage ends the request: it reaches the state's consumer and
			// the channel closes, so a connection carries one reply. Other objects go on down the
			// pipeline.
			if (msg instanceof PlatformMessage) {
				PlatformMessage msgObj = (PlatformMessage) msg;
				msgObj.visitor();
				final ConnectorState state= this.event.getState();
				state.deliver(msgObj);
				ctx.channel().close();
			} else {
				ctx.fireChannelRead(msg);
			}
		}
		@Override
		public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			// Reached by read and write timeouts and by exceptions from earlier handlers; the
			// channel is closed first, then the cause goes to the state's exception handler.
			ctx.channel().close();
			final ConnectorState state= this.event.getState();
			state.handleError(cause);
		}
		@Override
		public final void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			// Idle events close the channel without telling the state; other events are passed on.
			if (evt instanceof IdleStateEvent) {
				ctx.channel().close();
			} else {
				super.userEventTriggered(ctx, evt);
			}
		}
		
		
	}
}
