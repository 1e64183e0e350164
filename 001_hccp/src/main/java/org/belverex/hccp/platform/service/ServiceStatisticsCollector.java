/*
 * Counts service outcomes in three atomic counters. Every 10 seconds it turns the change since the
 * previous tick into a ServiceStatistics record. That record goes through a Disruptor ring buffer
 * to a single handler, which passes it to the configured StatisticsWriter. bufferSize must be set
 * before start; the ids and the writer are read later, on each tick and each event. The record
 * methods may be called from any thread, while the last-count fields are touched only by the
 * single scheduler thread.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventFactory;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.tx.ProcessResult;
import org.belverex.hccp.platform.common.tx.TransactionResult;

final class ServiceStatisticsCollector {

	/**
	 * Ring size for the Disruptor; it must be set before start, and the Disruptor requires a power
	 * of two.
	 */
	private Integer bufferSize = null;
	
	private Integer workerCount = 1;
	
	private Disruptor<StatisticsEvent> disruptor = null;
	
	private EventPublisher publisher = null;
	
	private RingBuffer<StatisticsEvent> ringBuffer;
	
	private ScheduledExecutorService scheduler = null;
	
	private StatisticsWriter writer = null;
	
	/**
	 * Running totals since start, incremented from any thread by the record methods.
	 */
	private AtomicLong successCounter = new AtomicLong(0L);
	
	private AtomicLong failCounter = new AtomicLong(0L);
	
	private AtomicLong severeCounter = new AtomicLong(0L);
	
	/**
	 * Totals seen at the previous tick; only the scheduler thread reads or writes these.
	 */
	private long lastSuccessCount = 0L;
	
	private long lastFailCount = 0L;
	
	private long lastSevereCount = 0L;

	private TimestampSource processingState;

	private String appId;
	
	private String serviceId;
	
	private String serviceInstanceId;
	
	final void setAppId(String appId) {
		this.appId = appId;
	}

	final void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	final void setServiceInstanceId(String serviceInstanceId) {
		this.serviceInstanceId = serviceInstanceId;
	}
	
	final void setBufferSize(Integer size) {
		this.bufferSize = size;
	}
	
	final void setWorkerCount(Integer count) {
		this.workerCount = count;
	}
	
	final void setWriter(StatisticsWriter w) {
		this.writer = w;
	}
	
	/**
	 * Each part is null-checked, so calling stop before start does nothing.
	 */
	final void stop() {
		if (this.disruptor != null)
			this.disruptor.halt();
		if (this.scheduler != null)
			this.scheduler.shutdown();
		
	}
	
	/**
	 * Preallocated ring slot that holds one record between publish and handling.
	 */
	static final class StatisticsEvent {
		
		private ServiceStatistics statistics;
		
		private StatisticsEvent() {}
		
		final void setStatistics(ServiceStatistics statistics) {
			this.statistics = statistics;
		}
		
		final ServiceStatistics getStatistics() {
			return this.statistics;
		}
		
		final void clear() {
			this.statistics = null;
		}
		
		static final EventFactory<StatisticsEvent> FACTORY = new EventFactory<StatisticsEvent>() {

			@Override
			public StatisticsEvent newInstance() {
				return new StatisticsEvent();
			}
		};
	}

	static final class EventPublisher {
		
		private final RingBuffer<StatisticsEvent> ringBuffer;
		
		private EventPublisher(RingBuffer<StatisticsEvent> ringBuffer) {
			this.ringBuffer = ringBuffer;
		}
		
		/**
		 * next claims a slot and waits if the ring is full. publish runs in finally, so a claimed
		 * sequence is always released to the handler even if filling the slot fails.
		 */
		private final void publish(ServiceStatistics statistics) {
			long sequence = this.ringBuffer.next();
			try {
				StatisticsEvent event = this.ringBuffer.get(sequence);
				event.setStatistics(statistics);
			} finally {
				this.ringBuffer.publish(sequence);
			}
		}
	}
	
	final void start() {
		// workerCount defaults to 1 and fails this check only if it is set to null.
		if (bufferSize == null || workerCount == null)
			throw new ServiceException("Bad Configuration");
		
		ProducerType producerType = ProducerType.MULTI;
		disruptor = new Disruptor<>(StatisticsEvent.FACTORY, this.bufferSize,
				new ThreadCreator().setThreadNamePrefix("SSR-RBUF-"), producerType, new BlockingWaitStrategy());
		// A single handler receives every event in sequence order, so writes happen one at a time
		// on the Disruptor's thread.
		disruptor.handleEventsWith(new EventHandler<StatisticsEvent>() {

			@Override
			public final void onEvent(StatisticsEvent event, long sequence, boolean endOfBatch)
					throws Exception {
				
				ServiceStatistics statistics = event.getStatistics();
				try {					
					writer.write(statistics);
				} finally {
					// Clearing in finally drops the record reference even when the writer throws.
					event.clear();
				}				
			}
		});
		disruptor.start();
		ringBuffer = disruptor.getRingBuffer();
		
		publisher = new EventPublisher(ringBuffer);
		scheduler = Executors.newScheduledThreadPool(1);
		
		// Every 10 seconds, publish the counter increments since the last run
		scheduler.scheduleAtFixedRate(new Runnable() {

			@Override
			public final void run() {
				// For totals 120, 5, 1 against last values 100, 5, 0, the record carries 20, 0, 1,
				// and the last values become 120, 5, 1.
				long successCount = successCounter.get();
				long failCount = failCounter.get();
				long severeCount = severeCounter.get();
				
				long successIncrement = successCount-lastSuccessCount;
				long failIncrement = failCount-lastFailCount;
				long severeIncrement = severeCount-lastSevereCount;
				
				// Counters only grow, so a zero sum means no outcomes since the last tick and
				// nothing is published.
				if (successIncrement+failIncrement+severeIncrement == 0L)
					return;
				
				ServiceStatistics statistics = new ServiceStatistics();
				statistics.setAppId(appId);
				statistics.setServiceId(serviceId);
				statistics.setServiceInstanceId(serviceInstanceId);
				statistics.setSuccessCount(successIncrement);
				statistics.setFailCount(failIncrement);
				statistics.setSevereCount(severeIncrement);
				
				// The last values advance before publishing, so if publish throws, that interval's
				// counts are logged and not sent again.
				lastSuccessCount = successCount;
				lastFailCount = failCount;
				lastSevereCount = severeCount;

				try {
					publisher.publish(statistics);
				} catch (Throwable e) {
					PLOG.critical.warn("Send Service Statistics Error:"+e.getMessage(), e);
				}
			}
		}, 10, 10, TimeUnit.SECONDS);
	}

	/**
	 * A null result throws from the switch, and results other than the three listed are not
	 * counted.
	 */
	final void recordTransactionResult(BaseTransaction transaction) {
		TransactionResult result = transaction.getTransactionResult();
		
		switch (result) {
		case SUCCESS:
			this.successCounter.incrementAndGet();
			return;
		case FAIL:
			this.failCounter.incrementAndGet();
			return;
		case SEVERE:
			this.severeCounter.incrementAndGet();
			return;
		default:
		}
	}
	
	final void recordProcessResult(ServiceProcess process) {
		ProcessResult result = process.getProcessResult();
		
		switch (result) {
		case SUCCESS:
			this.successCounter.incrementAndGet();
			return;
		case FAIL:
		// UNDETERMINED is counted as a failure and ABORT as severe.
		case UNDETERMINED:
			this.failCounter.incrementAndGet();
			return;
		case SEVERE:
		case ABORT:
			this.severeCounter.incrementAndGet();
			return;
		default:
		}
	}
}
