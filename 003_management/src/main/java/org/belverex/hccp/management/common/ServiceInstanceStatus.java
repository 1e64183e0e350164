/*
 * Tracks whether an instance is online, plus when it went online or offline and when it last sent
 * a heartbeat. Every timestamp is in epoch seconds, and two getters render them as local date-time
 * text.
 */
package org.belverex.hccp.management.common;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ServiceInstanceStatus {
	
	/**
	 * One shared formatter, reused by both text getters.
	 */
	private static final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
	public static final int STATUS_OFFLINE = 0;
	/**
	 * setStatus takes any int, but ServiceInstanceMetaWithStatus.isOnline treats only this value
	 * as online.
	 */
	public static final int STATUS_ONLINE = 1;

	private int status = STATUS_OFFLINE;
	/**
	 * Zero means never set. The text getters still format it, yielding the Unix epoch shown in the
	 * JVM's default zone.
	 */
	private long onlineTimestamp = 0;
	private long offlineTimestamp = 0;
	private long lastHeartbeatTimestamp = 0;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public long getLastHeartbeatTimestamp() {
		return lastHeartbeatTimestamp;
	}
	public String getLastHeartbeatTime() {
		// Reads the field as seconds, not milliseconds, so a millisecond value would come out far
		// in the future. The result is shown in the JVM default zone.
		return dateTimeFormatter.print(new LocalDateTime(Instant.ofEpochSecond(this.lastHeartbeatTimestamp), DateTimeZone.getDefault()));
	}
	public void setLastHeartbeatTimestamp(long lastHeartbeatTimestamp) {
		this.lastHeartbeatTimestamp = lastHeartbeatTimestamp;
	}
	
	public long getOnlineTimestamp() {
		return onlineTimestamp;
	}
	public String getOnlineTime() {
		return dateTimeFormatter.print(new LocalDateTime(Instant.ofEpochSecond(this.onlineTimestamp), DateTimeZone.getDefault()));
	}
	public void setOnlineTimestamp(long onlineTimestamp) {
		this.onlineTimestamp = onlineTimestamp;
	}
	
	public long getOfflineTimestamp() {
		return offlineTimestamp;
	}
	public void setOfflineTimestamp(long offlineTimestamp) {
		this.offlineTimestamp = offlineTimestamp;
	}
}
