/*
 * Creates an EtcdElementalServiceClient with whatever endpoints string was set (null if
 * setEndpoints never ran) and starts it before returning it.
 */
package org.belverex.hccp.platform.core;

public class ElementalServiceClientFactory4EtcdDirectly {
	
	private String endpoints = null;
	
	public void setEndpoints(String s) {
		endpoints = s;
	}
	public ElementalServiceClient createClient() throws Exception {
		EtcdElementalServiceClient _b = new EtcdElementalServiceClient();
		_b.setEndpoints(endpoints);
		_b.start();
		return _b;
	}	

}
