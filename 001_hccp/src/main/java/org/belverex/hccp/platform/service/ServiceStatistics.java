/*
 * Holds one statistics record: the app, service and service instance ids plus success, fail and
 * severe counts. ServiceStatisticsCollector fills it with per-interval increments, and
 * JdbcStatisticsWriter reads every field into one table row.
 */
package org.belverex.hccp.platform.service;

final class ServiceStatistics {

	private String appId;
	
	private String serviceId;
	
	private String serviceInstanceId;
	
	/**
	 * When built by the collector, the three counts are deltas for one ten-second interval, not
	 * running totals.
	 */
	private long successCount;
	
	private long failCount;
	
	private long severeCount;

	ServiceStatistics() {
		
	}
	
	String getAppId() {
		return appId;
	}

	void setAppId(String appId) {
		this.appId = appId;
	}

	String getServiceId() {
		return serviceId;
	}

	void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	String getServiceInstanceId() {
		return serviceInstanceId;
	}

	void setServiceInstanceId(String serviceInstanceId) {
		this.serviceInstanceId = serviceInstanceId;
	}

	long getSuccessCount() {
		return successCount;
	}

	void setSuccessCount(long successCount) {
		this.successCount = successCount;
	}

	long getFailCount() {
		return failCount;
	}

	void setFailCount(long failCount) {
		this.failCount = failCount;
	}

	long getSevereCount() {
		return severeCount;
	}

	void setSevereCount(long severeCount) {
		this.severeCount = severeCount;
	}
}
