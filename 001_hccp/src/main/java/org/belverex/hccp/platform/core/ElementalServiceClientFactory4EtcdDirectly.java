package org.belverex.hccp.platform.core;

public class ElementalServiceClientFactory4EtcdDirectly {
	
	private String endpoints = null;
	
	public void setEndpoints(String s) {
		endpoints = s;
	}
	/**
	 * Endpoints are passed on unchanged, null if setEndpoints was never called.
	 */
	public ElementalServiceClient createClient() throws Exception {
		b _b = new b();
		_b.a(endpoints);
		_b.a();
		return _b;
	}	

}
