/*
 * Builds and parses the colon-separated key strings used for services, instances, listeners and
 * commands. Each key is a fixed prefix joined with one or more ids. The builders are plain
 * String.format calls, so a null id becomes the text "null" in the key. The two parsers go the
 * other way, recovering an instance id or a listener id from a key.
 */
package org.belverex.hccp.management.redis;

import org.apache.commons.lang3.StringUtils;

final
class ServiceRedisKeys
{
	private static int POOL_SIZE = 2 ;

	private static int MAX_IDLE = 5 ;

	private static String COMMAND_CHANNEL = "HCCP:MANAGEMENT:SUB-PUB:CHANNEL:COMMAND" ;

	private static String SERVICE_SET_KEY = "HCCP:MANAGEMENT:SERVICE:SET" ;

	private static String INSTANCES_KEY = "HCCP:MANAGEMENT:SERVICE:INSTANCES" ;

	/**
	 * INSTANCE_KEY is also the start of INSTANCES_KEY and of the meta, status and alive prefixes,
	 * which matters to instanceIdFromKey.
	 */
	private static String INSTANCE_KEY = "HCCP:MANAGEMENT:SERVICE:INSTANCE" ;

	private static String INSTANCE_META_KEY = "HCCP:MANAGEMENT:SERVICE:INSTANCE:META" ;

	private static String INSTANCE_STATUS_KEY = "HCCP:MANAGEMENT:SERVICE:INSTANCE:STATUS" ;

	private static String INSTANCE_ALIVE_KEY = "HCCP:MANAGEMENT:SERVICE:INSTANCE:ALIVE" ;

	/**
	 * This prefix also begins the meta, status and list listener prefixes below, so the prefix
	 * check in serviceListenerIdFromKey accepts keys built from any of them.
	 */
	private static String SERVICE_LISTENER_KEY = "HCCP:MANAGEMENT:SERVICE:SERVICE-LISTENER" ;

	private static String SERVICE_LISTENER_META_KEY = "HCCP:MANAGEMENT:SERVICE:SERVICE-LISTENER:META" ;

	private static String SERVICE_LISTENER_STATUS_KEY = "HCCP:MANAGEMENT:SERVICE:SERVICE-LISTENER:STATUS" ;

	private static String SERVICE_LISTENER_LIST_KEY = "HCCP:MANAGEMENT:SERVICE:SERVICE-LISTENER:LIST" ;

	private static String ALIVE_FIELD = "ALIVE" ;
	private static String META_FIELD = "META" ;
	private static String STATUS_VALUE = "STATUS" ;

	private static String INSTANCE_ONLINE_COMMAND_KEY = "HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:ONLINE" ;
	private static String LISTENER_ONLINE_COMMAND_KEY = "HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:ONLINE" ;
	private static String INSTANCE_OFFLINE_COMMAND_KEY = "HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:OFFLINE" ;
	private static String LISTENER_OFFLINE_COMMAND_KEY = "HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:OFFLINE" ;

	private static String ID_FIELD = "ID" ;
	private static String NAME_FIELD = "NAME" ;
	private static String DESCRIPTION_FIELD = "DESCRIPTION" ;

	private static String LOCATION_FIELD = "LOCATION" ;
	private static String TAG_FIELD = "TAG" ;
	private static String INSTANCE_ID_FIELD = "INSTANCE_ID" ;

	private static String LINK_ADDRESS_FIELD = "LINK_ADDRESS" ;
	private static String LINK_PORT_FIELD = "LINK_PORT" ;
	private static String LINK_DISABLED_FIELD = "LINK_DISABLED";

	private static String SERVICE_LISTENER_LIST_FIELD = "SERVICE_LISTENER_LIST" ;

	private static String CONTAINER_FIELD = "CONTAINER" ;

	private static String STATUS_FIELD = "STATUS" ;
	private static String ONLINE_TIMESTAMP_FIELD = "ONLINE_TS" ;
	private static String LAST_HEARTBEAT_FIELD = "LHB_TS" ;

	/**
	 * 命令列表
	 */
	private static String INSTANCE_COMMAND_LIST_KEY = "HCCP:MANAGEMENT:SERVICE:INSTANCE:COMMAND:LIST" ;

	private static int RETRY_COUNT = 3 ;

	private static int TTL_SECONDS = 30 ;

	static
	String instanceKey( String instanceId )
	{
		// Yields INSTANCE_KEY, a colon and the id; instanceIdFromKey reverses it.
		return String.format( "%s:%s", INSTANCE_KEY, instanceId ) ;
	}

	static
	String instanceIdFromKey( String instanceKey )
	{
		// Null, empty or whitespace-only input gives null.
		if ( StringUtils.trimToNull( instanceKey ) == null ) {
			return null ;
		}
		// HCCP:MANAGEMENT:SERVICE:INSTANCE:7b7a71f667bd4800a04ba976031b7981
		// 7b7a71f667bd4800a04ba976031b7981
		if ( instanceKey.length() < INSTANCE_KEY.length() + 1 ) {
			return null ;
		}
		// Drops the first INSTANCE_KEY.length() + 1 characters without checking that they match
		// the prefix. A key of exactly the prefix plus a colon yields an empty id, and
		// instanceIdFromKey(instanceMetaKey("x")) yields "META:x".
		return instanceKey.substring( INSTANCE_KEY.length() + 1 ) ;
	}

	static
	String instancesKey( String serviceId )
	{
		return String.format( "%s:%s", INSTANCES_KEY, serviceId ) ;
	}

	static
	String instanceMetaKey( String instanceId )
	{
		return String.format( "%s:%s", INSTANCE_META_KEY, instanceId ) ;
	}

	static
	String instanceStatusKey( String instanceId )
	{
		return String.format( "%s:%s", INSTANCE_STATUS_KEY, instanceId ) ;
	}

	static
	String instanceAliveKey( String instanceId )
	{
		return String.format( "%s:%s", INSTANCE_ALIVE_KEY, instanceId ) ;
	}

	static
	String serviceListenerListKey( String instanceId )
	{
		return String.format( "%s:%s", SERVICE_LISTENER_LIST_KEY, instanceId ) ;
	}

	static
	String serviceListenerKey( String instanceId, String listenerId )
	{
		// Instance and listener ids are joined by colons, so serviceListenerIdFromKey can only
		// recover the part after the last colon.
		return String.format( "%s:%s:%s", SERVICE_LISTENER_KEY, instanceId, listenerId ) ;
	}

	static
	String serviceListenerIdFromKey( String serviceListenerKey )
	{
		if ( StringUtils.trimToNull( serviceListenerKey ) == null ) {
			return null ;
		}

		// Keys under any other prefix are rejected here.
		if ( ! serviceListenerKey.startsWith( SERVICE_LISTENER_KEY ) ) {
			return null ;
		}

		// The bare prefix passes the startsWith check but fails this one, returning null.
		if ( serviceListenerKey.length() < SERVICE_LISTENER_KEY.length() + 1 ) {
			return null ;
		}

		// Example: serviceListenerKey("i1", "l1") gives the prefix followed by ":i1:l1", and this
		// returns "l1". A listener id containing a colon comes back cut to its last segment, and a
		// key ending in a colon gives an empty string.
		return serviceListenerKey.substring( serviceListenerKey.lastIndexOf( ":" ) + 1 ) ;
	}

	static
	String serviceListenerMetaKey( String instanceId, String listenerId )
	{
		return String.format( "%s:%s:%s", SERVICE_LISTENER_META_KEY, instanceId, listenerId ) ;
	}

	static
	String serviceListenerStatusKey( String instanceId, String listenerId )
	{
		return String.format( "%s:%s:%s", SERVICE_LISTENER_STATUS_KEY, instanceId, listenerId ) ;
	}

	static
	String instanceOfflineCommandKey( String serviceId, String instanceId )
	{
		return String.format( "%s:%s:%s", INSTANCE_OFFLINE_COMMAND_KEY, serviceId, instanceId ) ;
	}

	static
	String instanceOnlineCommandKey( String serviceId, String instanceId )
	{
		return String.format( "%s:%s:%s", INSTANCE_ONLINE_COMMAND_KEY, serviceId, instanceId ) ;
	}

    static
    String listenerOfflineCommandKey( String serviceId, String instanceId, String listenerId )
    {
        // Four-part key: prefix, service id, instance id, listener id.
        return String.format( "%s:%s:%s:%s", LISTENER_OFFLINE_COMMAND_KEY, serviceId, instanceId, listenerId ) ;
    }

    static
    String listenerOnlineCommandKey( String serviceId, String instanceId, String listenerId )
    {
        return String.format( "%s:%s:%s:%s", LISTENER_ONLINE_COMMAND_KEY, serviceId, instanceId, listenerId ) ;
    }

	public static
	String key4ServiceManagementCommandList( String serviceId, String instanceId )
	{
		// Same service-then-instance shape as the instance command keys, but under
		// INSTANCE_COMMAND_LIST_KEY.
		return String.format( "%s:%s:%s", INSTANCE_COMMAND_LIST_KEY, serviceId, instanceId ) ;
	}
}
