/*
 * Contract for a Runnable unit that also reports its own service identifier.
 */
package org.belverex.hccp.platform.service;

public interface Service extends Runnable {
    public String getServiceId();
}
