/*
 * Starts a ServiceContainer2 through start2; any exception escapes main.
 */
package org.belverex.hccp.platform.service;

public class Run {

	public static void main(String[] args) throws Exception {
     
    	ServiceContainer2 service = new ServiceContainer2();
        service.start2();
    }
}
