/*
 * Log4j appender that forwards events from registered loggers through a Disruptor ring into Redis
 * lists, using Lettuce. The setters and registerLoggers run first. activate() then connects,
 * starts one worker thread and creates the pool of 1024-byte buffers. On logging threads, append()
 * frames each event into a pooled buffer and publishes it without waiting. The worker RPUSHes the
 * buffer and returns it to the pool. stop() tears all of this down before the base class stops.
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
import com.lmax.disruptor.util.Util;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.codec.ByteArrayCodec;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.utils.SizeUtils;

/**
 * 
 * Pushes log events of registered loggers into Redis lists.
 *    redis key = HCCP:LOG:${logger name}
 *    
 * payload: appender-id-byte-length, appender-id, message-byte-length, message-bytes.
 * 
 */
final class RedisAggregationAppender extends AbstractAppender {
	
	/**
	 * Size of every pooled buffer, which bounds each framed record including its two 4-byte length
	 * fields.
	 */
	private static final int OBJECT_SIZE = 1024;
	private static final int POOL_SIZE = 16384;
	/**
	 * append waits at most one second for a free buffer before the borrow fails.
	 */
	private static final int BORROW_TIMEOUT_MS = 1000;
	
	static final class AggregationSlot {
		private byte[] key, payload;

		private AggregationSlot() {
		}
	}
	
	private static final EventFactory<AggregationSlot> EVENT_FACTORY = new EventFactory<AggregationSlot>() {
		public final AggregationSlot newInstance() {
			return new AggregationSlot();
		}
		
	};
	
	private byte[] appenderId, lengthPrefix;

	private String host;

	private int port, database, ringSize;
	
	/**
	 * Largest message length that still fits after the framing; longer messages are cut to this
	 * length.
	 */
	private int maxPayload = 0;
	
	private RedisClient redisClient;
	
	private StatefulRedisConnection<byte[], byte[]> connection;
	private ExecutorService executor = null;
	private WorkerPool<AggregationSlot> workerPool;
	private RingBuffer<AggregationSlot> ringBuffer;
	/**
	 * Maps a logger name to its Redis key bytes; append reads it from logging threads without
	 * locking, so registration belongs before activate.
	 */
	private Map<String, byte[]> keyRegistry = new HashMap<>();
	private GenericObjectPool<byte[]> bufferPool = null;
	
	/**
	 * Creates zero-filled 1024-byte arrays; validation always passes and the hooks do nothing, so
	 * buffers are reused without being cleared.
	 */
	final class BufferPoolFactory implements PooledObjectFactory<byte[]> {

		private BufferPoolFactory() {
		}

		@Override
		public PooledObject<byte[]> makeObject() throws Exception {		
			return new DefaultPooledObject(new byte[OBJECT_SIZE]);
		}

		@Override
		public void destroyObject(PooledObject<byte[]> p) throws Exception {
		}

		@Override
		public boolean validateObject(PooledObject<byte[]> p) {
			return true;
		}

		@Override
		public void activateObject(PooledObject<byte[]> p) throws Exception {		
		}

		@Override
		public void passivateObject(PooledObject<byte[]> p) throws Exception {		
		}
		
	}
	
	private RedisAggregationAppender(String name, Filter filter, Layout<? extends Serializable> layout,
			boolean ignoreExceptions) {
		super(name, filter, layout, ignoreExceptions, null);
	}

	/**
	 * Must run before append, since lengthPrefix and maxPayload come from here; a 6-byte id gives
	 * maxPayload 1024 - 4 - 6 - 4 = 1010.
	 */
	void setAppenderId(byte[] appenderId) {
		this.appenderId = appenderId;
		this.lengthPrefix = SizeUtils.longToString4(appenderId.length);
		this.maxPayload = OBJECT_SIZE - 4 - appenderId.length - 4;
	}
	
	void setHost(String host) {
		this.host = host;
	}
	
	void setPort(int port) {
		this.port = port;		
	}
	
	void setDatabase(int database) {
		this.database = database;
	}
	
	/**
	 * Disruptor needs a power-of-two size, so the value is rounded up; 1000 becomes 1024.
	 */
	void setRingSize(int ringSize) {
		this.ringSize = Util.ceilingNextPowerOfTwo(ringSize);
	}
	
	/**
	 * Each key is "HCCP:LOG:" plus the logger name, so "app" gives "HCCP:LOG:app". The builder is
	 * cut back to the prefix after each name so it can be reused. A duplicate name overwrites its
	 * entry.
	 */
	void registerLoggers(String[] names) {
		if (names == null) {
			return;
		}
		
		StringBuilder b = new StringBuilder();
		b.append("HCCP:LOG:");
		final int len = b.length();
		for (String name : names) {
			b.append(name);
			keyRegistry.put(name, b.toString().getBytes());
			b.setLength(len);
		}
	}
	
	void activate() {
		final RedisURI uri = RedisURI.create(host, port);
		uri.setDatabase(database);
		this.redisClient = RedisClient.create(uri);
		this.connection = redisClient.connect(new ByteArrayCodec());
		
		// With one worker thread, records are pushed to Redis one at a time in ring order.
		executor = Executors.newFixedThreadPool(1, new ThreadCreator().setThreadNamePrefix("PLOG-AGT-"));
		ringBuffer = RingBuffer.createMultiProducer(EVENT_FACTORY, ringSize, new BlockingWaitStrategy());
		
		final SequenceBarrier barrier = ringBuffer.newBarrier();
		final WorkHandler<AggregationSlot>[] handlers = new WorkHandler[1];
		handlers[0] = new WorkHandler<AggregationSlot>() {

			@Override
			public final void onEvent(AggregationSlot event) throws Exception {
				try {
					// A failed push is logged and the record dropped, while the finally block
					// still returns the buffer.
					connection.sync().rpush(event.key, event.payload);
				} catch (Throwable e) {
					PLOG.normal.error(e.getMessage(), e);
				} finally {
					// release buffer into pool.
					bufferPool.returnObject(event.payload);
					// event is reused, so release related variables here.
					event.key = null;
					event.payload = null;
				}
			}
			
		};
		
		this.workerPool = new WorkerPool<AggregationSlot>(ringBuffer, barrier, new IgnoreExceptionHandler(), handlers);
		ringBuffer.addGatingSequences(workerPool.getWorkerSequences());
		workerPool.start(executor);
		
		// The buffer pool is only created here, so append must not run before activate() returns.
		GenericObjectPoolConfig config = new GenericObjectPoolConfig();
		config.setMaxTotal(POOL_SIZE);
		config.setMaxIdle(POOL_SIZE);
		config.setMinIdle(POOL_SIZE);
		
		this.bufferPool = new GenericObjectPool<byte[]>(new BufferPoolFactory(), config);
		start();
	}	
	
	/**
	 * Halts the worker and closes the connection, client and pool; any teardown error is swallowed
	 * so that super.stop still runs.
	 */
	public boolean stop(long timeout, TimeUnit timeUnit) {
		try {
			workerPool.halt();
			executor.shutdown();
			connection.close();
			redisClient.shutdown();
			bufferPool.close();
		} catch (Throwable e) {			
		}
		
		return super.stop(timeout, timeUnit);
	}
	
	/**Creates an Appender.
	 */
	public static RedisAggregationAppender createAppender(String name, Layout<? extends Serializable> layout, Filter filter) {
		// A missing name logs an error and returns null instead of an appender; a missing layout
		// falls back to the default pattern layout.
		if (name == null) {
			LOGGER.error("No name provided for Log4j2AggregationAppenderViaRedis");
			return null;
		}
		
		if (layout == null) {
			layout = PatternLayout.createDefaultLayout();
		}
		
		return new RedisAggregationAppender(name, filter, layout, true);
	}
	
	@Override
    public void append(LogEvent event) {
		byte[] buffer = null;
		try {
			// The buffer is borrowed before the logger check, so unregistered events still take
			// one and return it. A borrow timeout lands in the NoSuchElementException branch, and
			// the event is dropped.
			buffer = bufferPool.borrowObject(BORROW_TIMEOUT_MS);
			final String loggerName = event.getLoggerName();
			
			if (keyRegistry.containsKey(loggerName) == false) {
				bufferPool.returnObject(buffer);
				return;
			}
			
			final byte[] payload = getLayout().toByteArray(event);
			int length = payload.length;
			if (length > maxPayload) {
				length = maxPayload;
			}
			
			// Frame layout is the 4-byte id length, the id bytes, the 4-byte message length and
			// then the message. With a 6-byte id, the message length sits at offset 10 and the
			// message starts at 14.
			System.arraycopy(lengthPrefix, 0, buffer, 0, 4);
			System.arraycopy(appenderId, 0, buffer, 4, appenderId.length);
			int offset = 4 + appenderId.length;
			
			byte[] lenBuf = SizeUtils.longToString4(length);
			System.arraycopy(lenBuf, 0, buffer, offset, 4);
			offset += 4;
			
			System.arraycopy(payload, 0, buffer, offset, length);
			
			// tryNext does not wait. A full ring throws InsufficientCapacityException, the buffer
			// goes back to the pool, and the event is dropped with a warning.
			final long seq = ringBuffer.tryNext();
			final AggregationSlot slot = ringBuffer.get(seq);
			slot.payload = buffer;
			slot.key = keyRegistry.get(loggerName);
			
			ringBuffer.publish(seq);
		} catch (InsufficientCapacityException e) {					
			PLOG.critical.warn("Log Aggregation Queue is full, current queuing log was rejected.Please check Redis Server State ...");
			// not able to append log into queue
			if (buffer != null) {
				bufferPool.returnObject(buffer);
			}
		} catch (NoSuchElementException e) {
			PLOG.dev.warn("Buffer Pool is exhausted:" + e.getMessage());
		} catch (Throwable e) {
			LOGGER.warn(e.getMessage(), e);
		} 
	}
}
