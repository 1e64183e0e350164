/*
 * Abstract runnable listener that reports its name, port and bind address.
 */
package org.belverex.hccp.platform.service;

abstract class ListenerBase extends ListeningServiceBase implements Runnable{

	abstract String getName();

	abstract int getPort();

	abstract String getBindAddress();
}
