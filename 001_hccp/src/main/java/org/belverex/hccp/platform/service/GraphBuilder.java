/*
 * Contract for producing a FlowGraph from an application id, a service id and a kind.
 */
package org.belverex.hccp.platform.service;

abstract class GraphBuilder {

	abstract FlowGraph build(final String applicationId,final String serviceId,final String kind); 
}
