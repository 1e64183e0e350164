/*
 * Builds an HttpPrimaryMessage from one complete, aggregated Netty HTTP response.
 */
package org.belverex.hccp.platform.common.msg;

import io.netty.handler.codec.http.FullHttpResponse;

public interface HttpPrimaryResponseParser {

	HttpPrimaryMessage parse(FullHttpResponse response);

}
