package org.belverex.hccp.platform.service;

final class QueueKeys {
	private static String PK_SERVER_SESSION_POOL = "HCCP:PLATFORM:SERVER:SESSION";

	// 连接器请求队列KEY
	private static String PK_SESSION_REQUEST_QUEUE_KEY = "HCCP:PLATFORM:SERVICE:SESSION:REQUEST:QUEUE";

	// 消息请求队列KEY
	private static String PK_MESSAGE_REQUEST_QUEUE_KEY = "HCCP:PLATFORM:SERVICE:MESSAGE:REQUEST:QUEUE";

	private static String PK_CONNECTOR_ALIVE = "HCCP:PLATFORM:SERVICE:ALIVE";

	private static String PK_CONNECTOR_RESPONSE_QUEUE_KEY = "HCCP:PLATFORM:SERVICE:CONNECTOR:RESPONSE:QUEUE";
	
	private final static String APPMSG_KEY_IN_SERVICE_QUEUE = "HCCP:PLATFORM:APPMSG:KEY:IN:SERVICE:QUEUE";
	
	/**
	 * Returns the text after the session prefix and one separator.
	 * "HCCP:PLATFORM:SERVER:SESSION:abc" gives "abc". Returns null when the prefix is absent or
	 * nothing follows it. name must be non-null.
	 */
	static String stripServerSessionPrefix(String name) {
		String sessionId = null;
		if (name.startsWith(PK_SERVER_SESSION_POOL) && name.length() > PK_SERVER_SESSION_POOL.length() + 1) {
			sessionId = name.substring(PK_SERVER_SESSION_POOL.length() + 1);
		}

		return sessionId;
	}

	/**
	 * Key of session request queue for specific connector.
	 * 
	 * @param name Name of connector.
	 * @return Key of session request queue.
	 */
	static String sessionRequestQueueKey(final String name) {
		return String.format("%s:%s", PK_SESSION_REQUEST_QUEUE_KEY, name);
	}

	/**
	 * Key of message request queue for specific connector.
	 * 
	 * @param name Name of connector.
	 * @return Key of message request queue.
	 */
	static String messageRequestQueueKey(final String name) {
		return String.format("%s:%s", PK_MESSAGE_REQUEST_QUEUE_KEY, name);
	}

	/**
	 * Key of alive marker for specific connector.
	 * 
	 * @param name Name of connector.
	 * @return Key of alive marker.
	 */
	static String aliveKey(String name) {
		return String.format("%s:%s", PK_CONNECTOR_ALIVE, name);
	}

	/**
	 * The key of reply queue for a specific connector and session, suffixed with the current time in millis.
	 * 
	 * @param name    Name of connector.
	 * @param session Session ID.
	 * @return The key of reply queue.
	 */
	static String connectorResponseKey(final String name, final String session) {		
		// The key ends with the current millis, so calls made in different milliseconds give
		// different keys. Keep the returned key, because it cannot be rebuilt later.
		return String.format("%s:%s:%s:%d", PK_CONNECTOR_RESPONSE_QUEUE_KEY, name, session, System.currentTimeMillis());
	}
	
	/**
	 * Destination "d1" and session "s1" give "HCCP:PLATFORM:APPMSG:KEY:IN:SERVICE:QUEUE:d1:s1".
	 */
	static String appMessageInKey(String destination, String session) {
		String key = String.format("%s:%s:%s", APPMSG_KEY_IN_SERVICE_QUEUE, destination, session);
		return key;
	}
}
