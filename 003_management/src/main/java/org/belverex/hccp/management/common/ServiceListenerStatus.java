/*
 * Holds a listener's status as an int that starts at STATUS_OFFLINE; setStatus stores any value,
 * and ServiceListenerMetaWithStatus.isOnline treats only STATUS_ONLINE as online.
 */
package org.belverex.hccp.management.common;

public class ServiceListenerStatus
{
	public final static int STATUS_OFFLINE = 0 ;
	public final static int STATUS_ONLINE = 1 ;

	private int status = STATUS_OFFLINE ;

	public int getStatus()
	{
		return status ;
	}

	public void setStatus( int status )
	{
		this.status = status ;
	}
}
