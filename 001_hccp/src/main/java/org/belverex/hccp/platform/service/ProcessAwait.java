/*
 * Process element describing a wait: a function name to check, a wake-up period in seconds and a
 * maximum wake-up count, all copied by ProcessAwaitTask when it is built.
 */
package org.belverex.hccp.platform.service;

final class ProcessAwait extends ProcessElement2 {

	/**
	 * target func name.
	 */
	private String func;

	/**
	 * wakeup period in seconds and maximum wakeup count.
	 */
	private int period, count;

	int getCount() {
		return count;
	}

	void setCount(int count) {
		this.count = count;
	}
	
	int getPeriod() {
		return period;
	}

	void setPeriod(int period) {
		this.period = period;
	}

	String getFunc() {
		return func;
	}

	void setFunc(String func) {
		this.func = func;
	}

	@Override
	public String toString() {
		return "ProcessAwait{" +
				"count=" + count +
				", period=" + period +
				", func='" + func + '\'' +
				'}';
	}
}
