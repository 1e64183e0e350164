/*
 * Captures a flow vertex together with the conditions of a path, copied into a new parameter list.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.List;

class ProcessSnapshot {

	private String name;

	private String type;

	private String description;

	private List<ProcessParam> params;
	
	/**
	 * Source flow vertex.
	 */
	private FlowVertex source;
	
	FlowVertex getSource() {
		return source;
	}
	
	/**
	 * The no-argument form leaves params and source null.
	 */
	ProcessSnapshot() {
	}
	
	ProcessSnapshot(FlowVertex vertex, FlowPath path) {
		this.params = new ArrayList<>();
		this.source = vertex;
		params.addAll(path.getConditions());
	}

	List<ProcessParam> getParams() {
		return params;
	}
	
	
}
