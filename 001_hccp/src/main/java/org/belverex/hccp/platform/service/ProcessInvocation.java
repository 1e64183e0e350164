/*
 * Describes one named, typed invocation with ordered parameters and binding rules. Each list grows
 * only through its add method and is exposed as a read-only view. Duplicates are kept, and callers
 * cannot change the lists directly.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ProcessInvocation {

    private String name;

    private String type;

    private List<ProcessParam> params = new ArrayList<ProcessParam>();

    private List<ServiceBinding> rules = new ArrayList<ServiceBinding>();

    final String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }

    final String getType() {
        return type;
    }

    final void setType(String type) {
        this.type = type;
    }

    final void addParam(ProcessParam param) {
        this.params.add(param);
    }

    final List<ProcessParam> getParams() {
        return Collections.unmodifiableList(params);
    }

    final void addRule(ServiceBinding rule) {
        this.rules.add(rule);
    }

    final List<ServiceBinding> getRules() {
        return Collections.unmodifiableList(rules);
    }
}
