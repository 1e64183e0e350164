/*
 * ServiceContainer implementation that declares two String-keyed maps of Service, one named
 * services and one named containers.
 */
package org.belverex.hccp.platform.service;

import java.util.HashMap;
import java.util.Map;

final class ServiceContainerRegistry implements ServiceContainer {

    private Map<String, Service> services;

    private Map<String, Service> containers;

    ServiceContainerRegistry() {
        new HashMap<String, Service>(16);
    }
}
