/*
 * Lifecycle contract for the alert dispatch service, with argument-less start and stop.
 */
package org.belverex.hccp.platform.alerting;

/**
 * 警报信息分发服务
 *
 */
public interface AlertDispatchingService {

    void stop();

    void start();
}
