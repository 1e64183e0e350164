/*
 * One step of a parsed flow: its name, the single method or service element it refers to, and its
 * action groups in the order added.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类ProcessNode.java的实现描述：交互节点
 */
final class ProcessNode {

    private String name;
    private ProcessElement2 element;
    /**
     * Created on the first add; until then getActionGroups returns an empty list.
     */
    private List<ProcessGroup> actionGroups = null;

    /**
     * Constructor
     */
    ProcessNode() {}

    final String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }

    final ProcessElement2 getElement() {
        return element;
    }

    final void setElement(ProcessElement2 element) {
        this.element = element;
    }

    final void addActionGroup(ProcessGroup actionGroup) {
        if (actionGroups == null) {
            actionGroups = new ArrayList<>();
        }
        actionGroups.add(actionGroup);
    }

    final List<ProcessGroup> getActionGroups() {
        if (actionGroups == null) {
            return Collections.emptyList();
        }
        else {
            // A read-only view, so groups can be added only through addActionGroup.
            return Collections.unmodifiableList(actionGroups);
        }
    }

}
