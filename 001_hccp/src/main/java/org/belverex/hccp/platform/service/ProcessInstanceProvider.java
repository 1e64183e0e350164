/*
 * Tests for, and returns, a ServiceProcess instance chosen by a source value.
 */
package org.belverex.hccp.platform.service;

public interface ProcessInstanceProvider<SourceType, InstanceType extends ServiceProcess> {

	public boolean processExists(SourceType source);
	
	public InstanceType getProcessInstance(SourceType source);
}
