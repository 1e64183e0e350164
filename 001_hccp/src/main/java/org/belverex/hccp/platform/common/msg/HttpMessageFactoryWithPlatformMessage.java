/*
 * Offers the same four HTTP conversions as HttpMessageFactory, fixed to PlatformMessage: it reads
 * from request or response holders and writes into builders.
 */
package org.belverex.hccp.platform.common.msg;

public interface HttpMessageFactoryWithPlatformMessage {

	PlatformMessage fromRequest(HttpRequestHolder requestHolder);

	void toResponse(PlatformMessage message, HttpResponseBuilder responseBuilder);

	PlatformMessage fromResponse(HttpResponseHolder responseHolder);

	void toRequest(PlatformMessage message, HttpRequestBuilder requestBuilder);

}
