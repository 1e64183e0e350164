/*
 * Turns a parsed ProcessFlow into a tree of FlowVertex objects rooted at the flow's ending path.
 * Steps are indexed by name. Each FlowPath is resolved recursively into a vertex, and its child
 * paths become ProcessSnapshot edges. The finished tree is then checked so that every leaf holds a
 * ProcessEnd element. Construction goes only through the static build method, which throws
 * ProcessException when no end id exists, when a path names an unknown node, or when a leaf is not
 * an end.
 */
package org.belverex.hccp.platform.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FlowGraph {

	private FlowVertex root;
	private ProcessFlow definition;
	
	private FlowGraph() {
		
	}
	
	final static FlowGraph build(final ProcessFlow definition) {
		FlowGraph graph = new FlowGraph();
		return graph.buildFrom(definition);
	}
	
	final FlowVertex getRoot() {
		return this.root;
	}
	
	private final FlowGraph buildFrom(final ProcessFlow definition) {
		Map<String,ProcessNode> table = new HashMap<String,ProcessNode>();
		for(ProcessNode node : definition.getSteps()) {
			// If two steps share a name, the later one replaces the earlier in the table.
			table.put(node.getName(),node);
		}
		// At least one step must be named -1, -2, -3 or -4. The check looks only at the table,
		// before any path is resolved.
		if(!((table.containsKey("-1") || table.containsKey("-2") 
				|| table.containsKey("-3") || table.containsKey("-4")))) {
			throw new ProcessException("A flow must contain a END node");
		}
		this.root = buildVertex(table,definition.getEnding());
		this.validate();
		return this;
	}
	
	private final FlowVertex buildVertex(final Map<String,ProcessNode> table,final FlowPath root) {
		// Each path makes a new vertex. If two paths name the same node, that node appears as
		// separate vertices rather than as one shared vertex.
		if(table.containsKey(root.getNode())) {
			FlowVertex vertex = new FlowVertex(
					table.get(root.getNode()));
			List<FlowPath> children = root.getNextPaths();
			for(FlowPath child : children) {
				FlowVertex source = buildVertex(table,child);
				ProcessSnapshot edge = new ProcessSnapshot(source,child);
				vertex.addEdge(edge);
			}
			return vertex;
		} else {
			throw new ProcessException("Bad flow, node not exists:" + root.getNode());
		}
	}
	
	private final void validate() {
		this.validatePath(this.root);
	}
	
	private final void validatePath(FlowVertex vertex) {
			if(vertex.hasEdges()) {
				List<ProcessSnapshot> edges = vertex.getEdges();
				for(ProcessSnapshot edge : edges) {
					validatePath(edge.getSource());
				}
				return;
			} else {
				// A vertex with no edges passes only when its element is a ProcessEnd.
				if(!(vertex.getNode().getElement() instanceof ProcessEnd)) {
					throw new ProcessException("All paths must end with a END node");
				}
			}
	}
}
