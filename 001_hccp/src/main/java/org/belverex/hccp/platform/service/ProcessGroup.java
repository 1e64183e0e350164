/*
 * Named group of process invocations kept in insertion order; addItem appends, and getItems
 * returns a read-only view of the list.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ProcessGroup {

    private String name;

    private List<ProcessInvocation> items = new ArrayList<ProcessInvocation>();

    final String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }

    final void addItem(ProcessInvocation item) {
        this.items.add(item);
    }

    final List<ProcessInvocation> getItems() {
        return Collections.unmodifiableList(items);
    }
}
