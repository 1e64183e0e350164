/*
 * Holds a target FlowVertex together with its own copy of the conditions from the FlowPath it was
 * built from. Later additions to that path therefore do not reach it.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.List;

final class FlowBranch {
	
	private String nodeId;
	private String label;
	private String kind;
	private List<ProcessParam> conditions = new ArrayList<ProcessParam>(); 
	private FlowVertex vertex;
	
	FlowBranch(final FlowVertex vertex,final FlowPath path) {
		this.vertex = vertex;
		this.conditions.addAll(path.getConditions());
	}
	
	final FlowVertex getVertex() {
		return this.vertex;
	}
	
	final List<ProcessParam> getConditions() {
		return this.conditions;
	}
}
