/*
 * A no-argument action that, unlike Runnable, may throw checked exceptions.
 */
package org.belverex.hccp.platform.common;

@FunctionalInterface
public interface FunctionalInterfaceThrowsException {
    void apply() throws Exception;
}
