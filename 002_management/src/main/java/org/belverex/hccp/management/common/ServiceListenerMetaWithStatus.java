/*
 * Combines a listener's id, name and description with its online status. The descriptive accessors
 * forward to an internal ServiceListenerMetaData, while the status object itself is handed out and
 * replaced directly.
 */
package org.belverex.hccp.management.common;

public class ServiceListenerMetaWithStatus
{
	private ServiceListenerMetaData meta = new ServiceListenerMetaData() ;
	private ServiceListenerStatus status = new ServiceListenerStatus() ;

	public String getId()
	{
		return meta.getId() ;
	}

	public void setId( String id )
	{
		meta.setId( id );
	}

	public String getName()
	{
		return meta.getName() ;
	}

	public void setName( String name )
	{
		meta.setName( name );
	}

	public String getDescription()
	{
		return meta.getDescription() ;
	}

	public void setDescription( String description )
	{
		meta.setDescription( description );
	}

	public ServiceListenerStatus getStatus()
	{
		return status;
	}

	public void setStatus( ServiceListenerStatus status )
	{
		// Accepts null, which isOnline then treats as offline.
		this.status = status ;
	}

	public boolean isOnline()
	{
		if ( status != null ) {
			if ( status.getStatus() == ServiceListenerStatus.STATUS_ONLINE ) {
				return true ;
			}
			return false ;
		}
		return false ;
	}

	/**
	 * Copies only id, name and description; the copy gets a fresh status, so it reports offline
	 * whatever this one's status is.
	 */
	public ServiceListenerMetaWithStatus copy()
	{
		ServiceListenerMetaWithStatus that = new ServiceListenerMetaWithStatus() ;
		that.setId( this.getId() );
		that.setName( this.getName() );
		that.setDescription( this.getDescription() );

		return that ;
	}
}
