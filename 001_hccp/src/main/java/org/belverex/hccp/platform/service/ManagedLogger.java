/*
 * Exposes two logger levels, normal and critical, as ManagedLoggerLevel objects.
 */
package org.belverex.hccp.platform.service;

public interface ManagedLogger {

    public ManagedLoggerLevel normal();

    public ManagedLoggerLevel critical();
}
