/*
 * A path between two steps, named by from and to with a title, guarded by conditions kept in
 * insertion order.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类ProcessTransition.java的实现描述：流转路径
 */
final class ProcessTransition {

    private String title;
    private String from;
    private String to;
    /**
     * Created eagerly, so getConditions never returns null; it gives a read-only view of this
     * list.
     */
    private List<ProcessParam> conditions = new ArrayList<>();

    /**
     * Constructor
     */
    ProcessTransition() {}

    final String getTitle() {
        return title;
    }

    final void setTitle(String title) {
        this.title = title;
    }

    final String getFrom() {
        return from;
    }

    final void setFrom(String from) {
        this.from = from;
    }

    final String getTo() {
        return to;
    }

    final void setTo(String to) {
        this.to = to;
    }

    final void addCondition(ProcessParam condition) {
        conditions.add(condition);
    }

    final List<ProcessParam> getConditions() {
        return Collections.unmodifiableList(conditions);
    }
}
