/*
 * Named process element that collects string attributes in a map; putAttribute adds or replaces an
 * entry by key, and getAttributes returns a read-only view that also shows later puts.
 */
package org.belverex.hccp.platform.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines attributes belonging to a process.
 * 
 */
final class ProcessAttributes extends ProcessElement {

    private String name;

    private Map<String, String> attributes = new HashMap<String, String>();

    final String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }

    final void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    final Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

}
