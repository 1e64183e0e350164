/*
 * Ordered definition of a process: identity strings (name, label, code and version), a list of
 * steps kept in the order addStep is called, and an ending path that stays null until set.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ProcessFlow {
    
    private String name;
    
    private String label;
    
    private String code;
    
    private String version;

    /**
     * The initial capacity of 32 only presizes the list and does not cap the number of steps.
     */
    private List<ProcessNode> steps = new ArrayList<>(32);

    private FlowPath ending = null;

    private String comment;

    final String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }

    final String getLabel() {
        return label;
    }

    final void setLabel(String label) {
        this.label = label;
    }

    final String getCode() {
        return code;
    }

    final void setCode(String code) {
        this.code = code;
    }

    final String getVersion() {
        return version;
    }

    final void setVersion(String version) {
        this.version = version;
    }

    final void addStep(ProcessNode step) {
        this.steps.add(step);
    }

    /**
     * Returns a read-only view, so steps can be added only through addStep.
     */
    final List<ProcessNode> getSteps() {
        return Collections.unmodifiableList(steps);
    }

    final FlowPath getEnding() {
        return ending;
    }

    final void setEnding(FlowPath ending) {
        this.ending = ending;
    }
    
    
}
