/*
 * Declares the service id, address and port a runnable connector supplies.
 */
package org.belverex.hccp.platform.service;

abstract class AbstractPlatformConnector extends ListeningServiceBase implements Runnable {
	abstract String getServiceId();
	abstract String getAddress();
	abstract int getPort() ;
}
