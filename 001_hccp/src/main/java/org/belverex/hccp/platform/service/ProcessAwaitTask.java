/*
 * Polls a process condition on a scheduler and then runs a completion callback. Each run asks
 * process.awaitCondition(func); on false, scheduleNext bumps the counter and reschedules this same
 * instance after period seconds. Any throwable goes to the exception handler tagged
 * EXEC_PROCESS_METHOD, and nothing more is scheduled.
 */
package org.belverex.hccp.platform.service;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.belverex.hccp.platform.common.FunctionalInterfaceThrowsException;

final class ProcessAwaitTask implements Runnable {

	private int count, period;

	private String func;

	private ServiceProcess process;

	private ProcessExceptionHandler exceptionHandler;

	private ScheduledExecutorService scheduler;
	
	private FunctionalInterfaceThrowsException completion;

	ProcessAwaitTask(ServiceProcess process, ProcessExceptionHandler exceptionHandler,
			ScheduledExecutorService scheduler, ProcessAwait await, FunctionalInterfaceThrowsException completion) {
		this.count = await.getCount();
		this.period = await.getPeriod();
		this.func = await.getFunc();

		this.process = process;
		this.exceptionHandler = exceptionHandler;
		this.scheduler = scheduler;
		this.completion = completion;
	}

	private AtomicInteger runCount = new AtomicInteger(0);

	@Override
	public void run() {
		try {
			// The counter starts at 0 and rises once per reschedule. With count 2, runs at counter
			// 0, 1 and 2 check the condition, and the run at counter 3 completes without checking.
			// Completion therefore also fires when the condition never held.
			if (runCount.get() > count) {
				completion.apply();
					return;
			}

			if (process.awaitCondition(func)) {
				completion.apply();
			} else {
				this.scheduleNext();
			}
		} catch (Throwable ex) {
			this.exceptionHandler.handle(process, ex, "EXEC_PROCESS_METHOD");
		}
	}

	void scheduleNext() {
		this.runCount.incrementAndGet();
		scheduler.schedule(this, period, TimeUnit.SECONDS);
	}
}
