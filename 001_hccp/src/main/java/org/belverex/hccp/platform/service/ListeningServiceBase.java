/*
 * Runnable service descriptor whose subclasses report their listening address and port as strings.
 */
package org.belverex.hccp.platform.service;

abstract class ListeningServiceBase extends ServiceDescriptor implements Runnable {

    public abstract String getListeningAddress();
    public abstract String getListeningPort();
}
