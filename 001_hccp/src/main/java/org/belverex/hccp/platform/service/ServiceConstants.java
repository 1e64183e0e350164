/*
 * Holds platform defaults as private static fields: queue and key names, a maximum queue size of
 * 16384, a retry count and delay, a poll interval, a lifetime, and timeouts. The class declares no
 * accessors for them.
 */
package org.belverex.hccp.platform.service;

final class ServiceConstants {
private static int maxQueueSize = 1024*16;
private static String responseQueueName = "HCCP:PLATFORM:SERVICE:CONNECTOR:RESPONSE:QUEUE";
private static String appMsgInQueueName = "HCCP:PLATFORM:APPMSG:KEY:IN:SERVICE:QUEUE";
private static int maxRetries = 10;
private static int sessionTimeoutSeconds = 60*60; //default 1 hour
private static long pollIntervalSeconds = 15;
private static long ttlSeconds = 30;
private static long retryDelaySeconds = 10;
private static String aliveKey = "HCCP:PLATFORM:SERVICE:ALIVE";
private static String sessionKey = "HCCP:PLATFORM:SERVER:SESSION";
private static String sessionRequestQueueName = "HCCP:PLATFORM:SERVICE:SESSION:REQUEST:QUEUE";
private static String messageRequestQueueName = "HCCP:PLATFORM:SERVICE:MESSAGE:REQUEST:QUEUE";
private static String servicesKey = "HCCP:PLATFORM:SERVICES";
private static String stnKey = "HCCP:PLATFORM:STN";
private static byte[] keyBytes;
private static long minTimeoutMillis = 90000000000L;
private static long maxTimeoutMillis = 100000000000L; 
private static String keyPrefix = "HCCP";

static {
	"HCCP:PLATFORM:STN".getBytes();
}
}
