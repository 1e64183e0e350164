/*
 * Holds the descriptive and link settings of one service instance as plain mutable fields, plus
 * its listener descriptions in a map keyed by listener id. Values are stored exactly as given,
 * with no validation. Listeners come back ordered by id because the map is a TreeMap.
 */
package org.belverex.hccp.management.common;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Package-private and final, so only code in this package can construct it or name the type.
 */
final
class ServiceInstanceMetaData
	implements ServiceInstanceMeta
{
	private String id ;
	private String name ;
	private String description ;
	private String location ;
	private String tag ;
	private String instanceId ;
	private String linkAddress ;
	/**
	 * The port is kept as a String and never parsed here, so any text, including an empty one, is
	 * accepted.
	 */
	private String linkPort ;
	private boolean linkDisabled ;

	private String container ;

	/**
	 * StringUtils.compare orders null before any string, so a listener whose id is null is stored
	 * rather than throwing, as natural String ordering in a TreeMap would.
	 */
	private Map< String, ServiceListenerMeta > listeners = new TreeMap<>( new Comparator<String>()
	{
		private ServiceInstanceMetaData metaData ;

		@Override
		public int compare( String first, String second )
		{
			return StringUtils.compare( first, second );
		}
	}) ;

	@Override
	public String getId()
	{
		return id;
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

	@Override
	public String getLocation()
	{
		return location;
	}

	@Override
	public void setLocation( String location )
	{
		this.location = location ;
	}

	@Override
	public String getTag()
	{
		return tag;
	}

	@Override
	public void setTag( String tag )
	{
		this.tag = tag ;
	}

	@Override
	public String getInstanceId()
	{
		return instanceId;
	}

	@Override
	public void setInstanceId( String instanceId )
	{
		this.instanceId = instanceId ;
	}

	@Override
	public String getLinkAddress()
	{
		return this.linkAddress ;
	}

	@Override
	public void setLinkAddress( String linkAddress )
	{
		this.linkAddress = linkAddress ;
	}

	@Override
	public String getLinkPort()
	{
		return this.linkPort ;
	}

	@Override
	public void setLinkPort( String linkPort )
	{
		this.linkPort = linkPort ;
	}

	@Override
	public boolean isLinkDisabled() {
		return linkDisabled;
	}

	@Override
	public void setLinkDisabled( final boolean linkDisabled )
	{
		this.linkDisabled = linkDisabled ;
	}

	@Override
	public String getContainer()
	{
		return container;
	}

	@Override
	public void setContainer( String container )
	{
		this.container = container ;
	}

	@Override
	public void addServiceListener( ServiceListenerMeta meta )
	{
		// An id that is already present replaces the earlier listener, so each id keeps only its
		// last added entry; a null meta throws NullPointerException from meta.getId().
		listeners.put( meta.getId(), meta ) ;
	}

	@Override
	public Collection<ServiceListenerMeta> listServiceListener()
	{
		// Returns the map's live values view in id order, so later addServiceListener or
		// clearListener calls show through it, and removing an element from it removes that
		// listener.
		return listeners.values();
	}

	@Override
	public void clearListener()
	{
		listeners.clear();
	}
}
