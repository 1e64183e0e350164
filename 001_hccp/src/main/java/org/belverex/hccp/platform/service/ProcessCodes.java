/*
 * String result codes "0" and "-1" to "-4"; ProcessEnd maps the four negative ones.
 */
package org.belverex.hccp.platform.service;

final class ProcessCodes {

	private static String CODE_ZERO = "0";
	
	private static String CODE_SUCCESS = "-1";
	
	private static String CODE_FAIL = "-2";
	
	private static String CODE_SEVERE = "-3";
	
	private static String CODE_ABORT = "-4";
	
}
