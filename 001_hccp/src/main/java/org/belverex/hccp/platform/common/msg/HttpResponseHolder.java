/*
 * Read-only view of a received HTTP response: numeric status, body bytes, and headers as a list of
 * name-value pairs.
 */
package org.belverex.hccp.platform.common.msg;

import java.util.List;
import java.util.Map;

public interface HttpResponseHolder {

	int getStatusCode();

	byte[] getContentBytes();

	List<Map.Entry<String, String>> getHeaders();

}
