/*
 * Translates typed messages to and from HTTP requests and responses, filling builders for outgoing
 * ones.
 */
package org.belverex.hccp.platform.common.msg;

public interface HttpMessageFactory<T extends Message> {

	T fromRequest(HttpRequestHolder requestHolder);

	void toResponse(T message, HttpResponseBuilder responseBuilder);

	T fromResponse(HttpResponseHolder responseHolder);

	void toRequest(T message, HttpRequestBuilder requestBuilder);

}
