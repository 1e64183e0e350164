/*
 * Read-only view of a Redis host, port and pool limits.
 */
package org.belverex.hccp.configuration.platform.service;

public interface Redis {
	String getHost();

	int getPort();

	Integer getPoolMinIdle();

	Integer getPoolMaxIdle();

	Integer getPoolMaxTotal();
}
