/*
 * Maps a fastjson flow-definition object onto the ProcessFlow model. parseFlow reads the header
 * fields and turns each entry of the node array into a ProcessNode with its element and action
 * groups. It then parses the nested tree under flow/root into FlowPath objects, each carrying its
 * condition params and child paths. Structural errors raise RuntimeException or ProcessException,
 * and absent optional blocks are skipped. The class keeps no fields, so one instance can parse
 * many flows.
 */
package org.belverex.hccp.platform.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;

final class FlowJsonMapper {

	final ProcessFlow parseFlow(final JSONObject root) {
		ProcessFlow flow = new ProcessFlow();
		// The JSON keys map onto differently named model fields: application becomes the label,
		// service becomes the code, and code becomes the version.
		flow.setLabel(root.getString("application"));
		flow.setCode(root.getString("service"));
		flow.setVersion(root.getString("code"));
		// Both node and flow keys are checked before any node is parsed.
		if(!root.containsKey("node")) {
			throw new RuntimeException("Malformed json data, missing nodes");
		}
		if(!root.containsKey("flow")) {
			throw new RuntimeException("Malformed json data, missing flow");
		}
		JSONArray nodes = root.getJSONArray("node");
		for(int i = 0;i < nodes.size();i++) {
			ProcessNode node = parseNode(nodes.getJSONObject(i));
			flow.addStep(node);
		}
		JSONObject graph = root.getJSONObject("flow");
		// If flow lacks a root key, getJSONObject returns null and parsePath then fails with a
		// NullPointerException.
		flow.setEnding(parsePath(graph.getJSONObject("root")));
		return flow;
	}
	
	private final FlowPath parsePath(final JSONObject path) {
		FlowPath flowPath = new FlowPath();
		flowPath.setId(path.getString("id"));
		flowPath.setTitle(path.getString("title"));
		flowPath.setDesc(path.getString("desc"));
		flowPath.setNode(path.getString("node"));
		// The condition key is required on every path, even when it holds an empty array.
		if(!path.containsKey("condition")) {
			throw new RuntimeException("Malformed json data, missing flow/conditions");
		}
		JSONArray conditions = path.getJSONArray("condition");
		// Only a path whose node is 0 may have an empty condition list. For example, node 5 with
		// [] throws, while node 0 with [] passes.
		if(conditions.size() == 0 && ("0".equals(flowPath.getNode()) == false)) {
			throw new ProcessException("Path should contain at least one condition");
		}
		for(int i = 0;i < conditions.size();i++) {
			ProcessParam param = parseCondition(conditions.getJSONObject(i));
			flowPath.addCondition(param);
		}
		JSONArray next = null;
		// next is optional. A missing key or a null value leaves the path as a leaf; otherwise
		// each entry is parsed recursively, in array order.
		if(path.containsKey("next") && (next = path.getJSONArray("next")) != null) {
			for(int i = 0;i < next.size();i++) {
				FlowPath nextPath = parsePath(next.getJSONObject(i));
				flowPath.addNextPath(nextPath);
			}
		}
		return flowPath;
	}
	
	/**
	 * Parses a from/to transition with a title, and requires a non-empty condition array whose
	 * entries go through parseCondition.
	 */
	private final ProcessTransition parseEdge(final JSONObject path) {
		ProcessTransition edge = new ProcessTransition();
		edge.setFrom(path.getString("from"));
		edge.setTo(path.getString("to"));
		edge.setTitle(path.getString("title"));
		if(!path.containsKey("condition")) {
			throw new RuntimeException("Malformed json data, missing path/conditions");
		}
		if(!path.containsKey("condition")) {
			throw new ProcessException("Path should contain at least one condition");
		}
		JSONArray conditions = path.getJSONArray("condition");
		if(conditions.size() == 0) {
			throw new ProcessException("Path should contain at least one condition");
		}
		for(int i = 0;i < conditions.size();i++) {
			ProcessParam param = parseCondition(conditions.getJSONObject(i));
			edge.addCondition(param);
		}
		
		return edge;
	}
	
	private final ProcessParam parseCondition(final JSONObject condition) {
		ProcessParam param = new ProcessParam();
		param.setName(condition.getString("desc"));
		// trimToNull turns a missing, empty or whitespace-only exp into null, so all of these are
		// rejected as Empty Condition.
		param.setValue(StringUtils.trimToNull(condition.getString("exp")));
		if(param.getValue() == null) {
			throw new ProcessException("Empty Condition");
		}
		return param;
	}
	
	private final ProcessNode parseNode(final JSONObject step) {
		ProcessNode node = new ProcessNode();
		node.setName(step.getString("id"));
		// Id 0 always becomes the start element, and end codes become ProcessEnd. For both, the
		// element keys and actionGroups are not read at all.
		if("0".equals(node.getName())) {
			node.setElement(new ProcessStart2());
		} else if(ProcessEnd.isValidCode(node.getName())) {
			node.setElement(ProcessEnd.fromCode(node.getName()));
		} else {
			// Only the first key found, in this order, sets the element. A step with none of these
			// keys keeps a null element but can still receive action groups.
			if(step.containsKey("method")) {
				node.setElement(this.parseMethodCall(step.getJSONObject("method")));
			} else if(step.containsKey("service")) {
				node.setElement(this.parseServiceCall(step.getJSONObject("service")));
			} else if(step.containsKey("connect")) {
				node.setElement(this.parseConnect(step.getJSONObject("connect")));
			} else if(step.containsKey("await")) {
				node.setElement(this.parseAwait(step.getJSONObject("await")));
			} else if(step.containsKey("abort")) {
				node.setElement(new ProcessAbort());
			} else if(step.containsKey("async")) {
				node.setElement(new ProcessStart());
			}
			if(step.containsKey("actionGroups")) {
				JSONArray actionGroups = step.getJSONArray("actionGroups");
				for(int i = 0;i < actionGroups.size();i++) {
					ProcessGroup group = this.parseActionGroup(actionGroups.getJSONObject(i));
					node.addActionGroup(group);
				}
			}
		}
		return node;
	}
	
	private final ProcessGroup parseActionGroup(final JSONObject group) {
		ProcessGroup ret = new ProcessGroup();
		ret.setName(group.getString("phase"));
		// actionGroup is required. If it is missing, items is null and the loop throws a
		// NullPointerException.
		JSONArray items = group.getJSONArray("actionGroup");
		for(int i = 0;i < items.size();i++) {
			ProcessInvocation item = this.parseAction(items.getJSONObject(i));
			ret.addItem(item);
		}
		return ret;
	}
	
	private final ProcessInvocation parseAction(final JSONObject action) {
		ProcessInvocation ret = new ProcessInvocation();
		ret.setName(action.getString("no"));
		ret.setType(action.getString("desc"));
		// Both the condition and action arrays are read without a presence check, so each action
		// must supply them.
		JSONArray conditions = action.getJSONArray("condition");
		for(int i = 0;i < conditions.size();i++) {
			ProcessParam condition = this.parseCondition(conditions.getJSONObject(i));
			if(condition != null) {
				ret.addParam(condition);
			}	
		}
		JSONArray mappings = action.getJSONArray("action");
		for(int i = 0;i < mappings.size();i++) {
			ServiceBinding item = this.parseActionItem(mappings.getJSONObject(i));
			ret.addRule(item);
		}
		return ret;
	}
	
	private final ServiceBinding parseActionItem(final JSONObject actionItem) {
		ServiceBinding ret = new ServiceBinding();
		ret.setServiceName(actionItem.getString("no"));
		ret.setHandlerName(actionItem.getString("desc"));
		if(actionItem.containsKey("componentInvoking")) {
			ProcessAttributes handler = this.parseInvocation(actionItem.getJSONObject("componentInvoking"));
			ret.setHandler(handler);
		}
		return ret;
	}
	
	
	private final ProcessAttributes parseInvocation(final JSONObject inv) {
		ProcessAttributes invocation = new ProcessAttributes();
		invocation.setName(inv.getString("code"));
		JSONArray params = inv.getJSONArray("param");
		for(int i = 0;i < params.size();i++) {
			JSONObject param = params.getJSONObject(i);
			// Each param becomes one attribute keyed by its code and holding its value.
			String key = param.getString("value");
			invocation.putAttribute(param.getString("code"), key);
		}
		return invocation;
	}
	
	private final ProcessService parseServiceCall(final JSONObject call) {
		ProcessService serviceCall = new ProcessService();
		serviceCall.setApplication(call.getString("application"));
		serviceCall.setService(call.getString("service"));
		serviceCall.setCode(call.getString("code"));
		// Both mappings are optional and stay unset when their key is absent.
		if(call.containsKey("requestMapping")) {
			ValueMapping m = this.parseMapping(call.getJSONObject("requestMapping"));
			serviceCall.setRequestMapping(m);
		}
		if(call.containsKey("responseMapping")) {
			ValueMapping m = this.parseMapping(call.getJSONObject("responseMapping"));
			serviceCall.setResponseMapping(m);
		}
		return serviceCall;
	}
	
	private final ValueMapping parseMapping(final JSONObject mapping) {
		ValueMapping ret = new ValueMapping();
		JSONArray m = mapping.getJSONArray("setValue");
		for(int i = 0;i < m.size();i++) {
			JSONObject setValue = m.getJSONObject(i);
			// Each setValue entry maps its value key to its to key. Because ValueMapping stores
			// them in a HashMap, a repeated value overwrites the earlier target.
			ret.put(setValue.getString("value"), 
					setValue.getString("to"));
		}
		return ret;
	}
	
	private final ProcessMethod parseMethodCall(final JSONObject call) {
		ProcessMethod method = new ProcessMethod();
		method.setName(call.getString("name"));
		return method;
	}
	
	private final ProcessConnect parseConnect(final JSONObject conn) {
		ProcessConnect connect = new ProcessConnect();
		connect.setConnector(conn.getString("name"));
		connect.setRequestMethod(conn.getString("requestMethod"));
		connect.setResponseMethod(conn.getString("responseMethod"));
		// As in parseServiceCall, request and response mappings are optional.
		if(conn.containsKey("requestMapping")) {
			ValueMapping reqMapping = parseMapping(conn.getJSONObject("requestMapping"));
			connect.setRequest(reqMapping);
		}
		if(conn.containsKey("responseMapping")) {
			ValueMapping respMapping = parseMapping(conn.getJSONObject("responseMapping"));
			connect.setResponse(respMapping);
		}
		return connect;
	}
	
	private final ProcessAwait parseAwait(final JSONObject ayn) {
		ProcessAwait element = new ProcessAwait();
		element.setCount(ayn.getInteger("count"));
		// count must lie in 1..86400 and period in 1..600. For example, a count of 0 or a period
		// of 601 throws ProcessException.
		if(element.getCount() <= 0 || element.getCount() > 86400) {
			throw new ProcessException("Bad Await Count:"+ element.getCount());
		}
		element.setPeriod(ayn.getInteger("period"));
		if(element.getPeriod() <= 0 || element.getPeriod() > 600) {
			throw new ProcessException("Bad Await Period:"+ element.getPeriod());
		}
		element.setFunc(ayn.getString("func"));
		return element;
	}
	
}
