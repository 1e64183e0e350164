package org.belverex.hccp.platform.service;

/**
 * Job执行形式的应用服务。
 */
public abstract class ApplicationJob extends JobFlow {
	
}
