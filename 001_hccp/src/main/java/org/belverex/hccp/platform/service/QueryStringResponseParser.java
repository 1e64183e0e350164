/*
 * Turns an HTTP response whose body is URL-encoded form text into an HttpPrimaryMessage that holds
 * the response status plus one attribute per parameter name.
 */
package org.belverex.hccp.platform.service;

import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.msg.HttpPrimaryMessage;
import org.belverex.hccp.platform.common.msg.HttpPrimaryResponseParser;

final class QueryStringResponseParser implements HttpPrimaryResponseParser {
	
	public final HttpPrimaryMessage parse(FullHttpResponse response) {
		HttpPrimaryMessage message = new HttpPrimaryMessage();
		message.setResponseStatus(response.status());
		String content = response.content().toString(StandardCharsets.UTF_8);
		
		// With hasPath set to false the whole body is read as parameters, so "a=1&b=2" yields a=1
		// and b=2 and no path.
		QueryStringDecoder reqDecoder = new QueryStringDecoder(content, StandardCharsets.UTF_8, false);
    	Map<String, List<String>> params = reqDecoder.parameters();
    	
    	if (params != null) {
            for (Map.Entry<String, List<String>> p : params.entrySet()) {
                String key = p.getKey();
                List<String> vals = p.getValue();
                // Repeated names are joined with commas, so "k=1&k=2" stores k as "1,2".
                message.putAttribute(key, StringUtils.join(vals, ','));
            }
        }
    
        return message;
	}
	
}
