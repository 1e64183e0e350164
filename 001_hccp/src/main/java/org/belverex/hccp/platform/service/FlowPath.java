/*
 * Mutable node of the parsed flow tree. It names a step id, carries the conditions attached to
 * that step and holds its child paths. Getters return read-only views, so entries can be added
 * only through addCondition and addNextPath.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class FlowPath {

	private String id;
	private String title;
	private String node;
	private String desc;
	
	private List<ProcessParam> conditions = new ArrayList<ProcessParam>();
	
	/**
	 * Created lazily by the first addNextPath call. While it is still null, getNextPaths returns
	 * an empty list, so callers never see null.
	 */
	private List<FlowPath> nextPaths = null;

	final String getId() {
		return id;
	}

	final void setId(String id) {
		this.id = id;
	}

	final String getTitle() {
		return title;
	}

	final void setTitle(String title) {
		this.title = title;
	}

	final String getNode() {
		return node;
	}

	final void setNode(String node) {
		this.node = node;
	}

	final String getDesc() {
		return desc;
	}

	final void setDesc(String desc) {
		this.desc = desc;
	}

	final void addCondition(final ProcessParam param) {
		this.conditions.add(param);
	}
	
	final List<ProcessParam> getConditions() {
		return Collections.unmodifiableList(conditions);
	}
	
	final void addNextPath(FlowPath nextPath) {
		if(this.nextPaths == null) {
			this.nextPaths = new ArrayList<FlowPath>();
		}
		this.nextPaths.add(nextPath);
	}
	
	final List<FlowPath> getNextPaths() {
		if(this.nextPaths == null) {
			return Collections.emptyList();
		} else {
			return Collections.unmodifiableList(this.nextPaths);
		}
	}
}
