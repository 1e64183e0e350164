/*
 * Read-only view of an incoming HTTP request: URI, method, body bytes, headers as a list of
 * name-value pairs, and client IP.
 */
package org.belverex.hccp.platform.common.msg;

import java.util.List;
import java.util.Map;

public interface HttpRequestHolder {

	String getUri();

	String getMethod();

	byte[] getContentBytes();

	List<Map.Entry<String, String>> getHeaders();

	String getClientIP();

}
