package org.belverex.hccp.management.common;

/**
 * Work still running in a service instance.
 */
public interface RuntimeStatusProvider {

	int countRunningTransaction();

	int countRunningJob();
}
