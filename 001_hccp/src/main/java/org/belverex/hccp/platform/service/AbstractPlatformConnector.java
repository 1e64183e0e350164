package org.belverex.hccp.platform.service;

abstract class AbstractPlatformConnector extends ListeningServiceBase implements Runnable {
	abstract String getRemoteHost();
	abstract String getServiceCode();
	abstract int getRetryLimit() ;
}
