/*
 * A management event whose description defaults to "Graceful Shutdown" and can be replaced through
 * its setter.
 */
package org.belverex.hccp.management.common;

public class ShutdownGracefullyManagementEvent extends ManagementEvent
{
	private String description = "Graceful Shutdown" ;

	/**
	 * Package-private, so only code in this package can create it; it passes 100 to the
	 * ManagementEvent constructor.
	 */
	ShutdownGracefullyManagementEvent()
	{
		super( 100 ) ;
	}

	public String getDescription()
	{
		return description ;
	}

	public void setDescription( String description )
	{
		this.description = description ;
	}
}
