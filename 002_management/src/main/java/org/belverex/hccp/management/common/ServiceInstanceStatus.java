/*
 * Tracks an instance's online state and the epoch-second times it went online, went offline and
 * last sent a heartbeat, and formats two of those times as local-time text with Joda-Time.
 * Everything starts offline with all times zero. Setting a timestamp never changes the status.
 */
package org.belverex.hccp.management.common;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ServiceInstanceStatus
{
	/**
	 * Joda formatters are immutable and thread-safe, so this one shared static instance serves
	 * every call.
	 */
	private final static DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss") ;

	public final static int STATUS_OFFLINE = 0 ;
	public final static int STATUS_ONLINE = 1 ;

	private int status = STATUS_OFFLINE ;
	private long onlineTimestamp = 0 ;
	private long offlineTimestamp = 0 ;
	private long lastHeartbeatTimestamp = 0 ;

	public int getStatus()
	{
		return status ;
	}

	public void setStatus( int status )
	{
		this.status = status ;
	}

	public long getLastHeartbeatTimestamp()
	{
		return lastHeartbeatTimestamp;
	}

	public String getLastHeartbeatTime()
	{
		// The stored value is read as seconds, not milliseconds; an untouched zero prints as the
		// epoch shifted into the JVM's default zone, e.g. 1970-01-01 08:00:00 in a UTC+8 zone.
		return DATE_FORMATTER.print(new LocalDateTime(Instant.ofEpochSecond(lastHeartbeatTimestamp), DateTimeZone.getDefault()));
	}

	public void setLastHeartbeatTimestamp( long lastHeartbeatTimestamp )
	{
		this.lastHeartbeatTimestamp = lastHeartbeatTimestamp ;
	}

	public long getOnlineTimestamp()
	{
		return onlineTimestamp ;
	}

	public String getOnlineTime()
	{
		return DATE_FORMATTER.print(new LocalDateTime(Instant.ofEpochSecond(onlineTimestamp), DateTimeZone.getDefault()));
	}

	public void setOnlineTimestamp( long onlineTimestamp )
	{
		this.onlineTimestamp = onlineTimestamp ;
	}

	public long getOfflineTimestamp()
	{
		return offlineTimestamp ;
	}

	public void setOfflineTimestamp( long offlineTimestamp )
	{
		this.offlineTimestamp = offlineTimestamp ;
	}
}
