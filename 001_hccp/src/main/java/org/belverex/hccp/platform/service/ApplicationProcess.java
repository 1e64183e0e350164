package org.belverex.hccp.platform.service;

/**
 * Long-Connection模式的应用服务。
 */
public abstract class ApplicationProcess extends ServiceProcess {
	
}
