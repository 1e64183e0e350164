/*
 * Plain package-private holder implementing ServiceListenerMeta. Each setter stores its argument
 * unchecked and each getter returns it, with all three values null until set.
 */
package org.belverex.hccp.management.common;

final
class ServiceListenerMetaData implements ServiceListenerMeta
{
	private String id ;
	private String name ;
	private String description ;

	@Override
	public String getId()
	{
		return id ;
	}

	@Override
	public void setId( String id )
	{
		this.id = id ;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName( String name )
	{
		this.name = name ;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public void setDescription( String description )
	{
		this.description = description ;
	}
}
