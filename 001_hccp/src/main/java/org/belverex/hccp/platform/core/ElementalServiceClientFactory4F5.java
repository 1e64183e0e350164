/*
 * Stores an address and a port as strings, each null until its setter runs; createClient passes
 * both into a new c, calls its no-argument a() and returns it.
 */
package org.belverex.hccp.platform.core;

public class ElementalServiceClientFactory4F5 {
	
	private String address = null;
	private String port = null;
	
	public void setAddress(String s) {
		address = s;
	}
	public void setPort(String s) {
		port = s;
	}
	public ElementalServiceClient createClient() throws Exception {
		c _c = new c();
		_c.a(address);
		_c.b(port);
		_c.a();
		return _c;	
	}	
}
