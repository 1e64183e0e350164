package org.belverex.hccp.platform.service;

/**
 * Abstract hook that builds a statistics record from app, service and instance ids.
 */
abstract class StatisticsRecordFactory {

	abstract ServiceStatistics createRecord(String appId, String serviceId, String serviceInstanceId);
}
