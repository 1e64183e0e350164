/*
 * Immutable pair of ManagedLoggerLevel objects from the constructor; normal() and critical()
 * return the same instances on every call.
 */
package org.belverex.hccp.platform.service;

/**
 * normal和critical两级日志
 *
 */
final class ManagedLoggerLevels implements ManagedLogger {

    private final ManagedLoggerLevel normal;
    private final ManagedLoggerLevel critical;

    ManagedLoggerLevels(ManagedLoggerLevel normal, ManagedLoggerLevel critical) {
        this.normal = normal;
        this.critical = critical;
    }

    @Override
    public ManagedLoggerLevel normal() {
        return this.normal;
    }

    @Override
    public ManagedLoggerLevel critical() {
        return this.critical;
    }
}
