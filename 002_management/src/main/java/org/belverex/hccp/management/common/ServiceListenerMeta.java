/*
 * Declares read-write access to a listener's id, name and description; ServiceInstanceMetaData
 * uses the id as its map key.
 */
package org.belverex.hccp.management.common;

public interface ServiceListenerMeta
{
	String getId() ;

	void setId( String id ) ;

	String getName() ;

	void setName( String name ) ;

	String getDescription() ;

	void setDescription( String description ) ;
}
