/*
 * Writes file-transfer requests as string entries on a PlatformMessage and reads them back. The
 * public proxied* methods go through populateRequest, which writes mode PROXIED, a method name,
 * the source and the destination into the request section. They return the same message they were
 * given, so the message is changed in place rather than copied. Package-private getters read those
 * entries back, and the result code travels in the local section as a decimal string.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.PlatformMessage;

public final class FTPMessage {
	/**
	 * Result codes, stored in text form by setResultCode, so RC_FILE_EXISTS is stored as "2".
	 */
	public static final int RC_SUCCESS = 0;
	public static final int RC_FAILED = 1;
	public static final int RC_FILE_EXISTS = 2;
	
	
	private static final String METHOD_GET = "get";
	private static final String METHOD_GET_ALL = "getall";
	private static final String METHOD_PUT = "put";
	
	private static final String MODE_PROXIED = "PROXIED";
	private static final String MODE_DIRECTLY = "DIRECTLY";
	
	/**
	 * Entry names shared by the writers and the getters; renaming one breaks the round trip for
	 * messages built with the old name.
	 */
	private static final String KEY_MODE = "__FTP_MODE__";
	private static final String KEY_METHOD = "__FTP_METHOD__";
	private static final String KEY_SOURCE = "__FTP_SOURCE__";
	private static final String KEY_DESTINATION = "__FTP_DESTINATION__";
	private static final String KEY_RESULT_CODE = "__FTP_RESULT_CODE__";
	
	private FTPMessage() {}
	/**
	 * Every request built here carries all four entries, written in the same order by each public
	 * factory.
	 */
	private static void populateRequest(PlatformMessage msg,String mode,String method,String source,String destination) {
		PlatformMessage.M req;
		req = msg.builder().getRequest();
		req.newValue(KEY_MODE).set(mode);
		req.newValue(KEY_METHOD).set(method);
		req.newValue(KEY_SOURCE).set(source);
		req.newValue(KEY_DESTINATION).set(destination);
	}
	static String getMode(PlatformMessage msg) {
		return msg.visitor().getRequest().getValue(KEY_MODE, true);
	}
	static String getMethod(PlatformMessage msg) {
		return msg.visitor().getRequest().getValue(KEY_METHOD, true);
	}
	static String getSource(PlatformMessage msg) {
		return msg.visitor().getRequest().getValue(KEY_SOURCE, true);
	}
	static String getDestination(PlatformMessage msg) {
		return msg.visitor().getRequest().getValue(KEY_DESTINATION, true);
	}
	public static PlatformMessage proxiedGet(PlatformMessage msg,String source,String destination) {
		populateRequest(msg,MODE_PROXIED,METHOD_GET,source,destination);
		return msg;
	}
	public static PlatformMessage proxiedGetAll(PlatformMessage msg,String source,String destination) {
		populateRequest(msg,MODE_PROXIED,METHOD_GET_ALL,source,destination);
		return msg;
	}
	public static PlatformMessage proxiedPut(PlatformMessage msg,String source,String destination) {
		populateRequest(msg,MODE_PROXIED,METHOD_PUT,source,destination);
		return msg;
	}
	
	/**
	 * Package-private, so only code in this package can set the code; it goes into the local
	 * section, not the request section.
	 */
	static PlatformMessage setResultCode(PlatformMessage msg,int rc) {
		msg.builder().getLocal().newValue(KEY_RESULT_CODE).set(String.valueOf(rc));
		return msg;
	}
	public static int getResultCode(PlatformMessage msg) {
		// The stored string goes through Integer.parseInt, so "2" gives RC_FILE_EXISTS; text that
		// is not a decimal integer makes this throw NumberFormatException.
		return Integer.parseInt(msg.visitor().getLocal().getValue(KEY_RESULT_CODE, true));
	}
}
