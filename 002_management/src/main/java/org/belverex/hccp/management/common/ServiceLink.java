/*
 * Pairs a link address and port with a numeric score, and orders links by that score alone.
 */
package org.belverex.hccp.management.common;

public class ServiceLink implements Comparable<ServiceLink>
{
	private String address ;
	private String port ;

	private long score ;

	public ServiceLink( String address, String port )
	{
		this.address = address ;
		this.port = port ;
	}

	public String getAddress()
	{
		return address ;
	}

	public void setAddress( String address )
	{
		this.address = address ;
	}

	public String getPort()
	{
		return port ;
	}

	public void setPort( String port )
	{
		this.port = port ;
	}

	public long getScore()
	{
		return score ;
	}

	public void setScore( long score )
	{
		this.score = score ;
	}

	@Override
	public int compareTo( ServiceLink that )
	{
		// Ascending by score, so sorting puts the lowest score first; links with equal scores
		// compare as 0 even when address and port differ, and score is 0 until set.
		return Long.compare( this.score, that.score ) ;
	}
}
