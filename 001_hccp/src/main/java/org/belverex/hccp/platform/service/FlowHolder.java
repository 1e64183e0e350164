package org.belverex.hccp.platform.service;

/**
 * Holder of a flow object
 */
class FlowHolder {

    private static String SERVICE_CONNECTOR_MANAGER_NAME = "autoServiceConnectorManager";

    /**
     * Null when built with the no-argument constructor.
     */
    private ProcessFlow flow;

    /**
     * Constructor
     *
     * @param flow
     */
    FlowHolder(ProcessFlow flow) {
        this.flow = flow;
    }

    /**
     * Constructor
     */
    FlowHolder() {
    }

    /**
     * Get Flow
     *
     * @return
     */
    public final ProcessFlow getFlow() {
        return flow;
    }
}
