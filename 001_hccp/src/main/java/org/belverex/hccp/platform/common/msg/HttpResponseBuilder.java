/*
 * Fluent builder for outgoing HTTP responses. It sets the body, content length and type, and HTTP
 * version, and chooses the status through one method per outcome, from ok through unauthorized.
 * Every method returns the builder, so the body and the status can be set in one chain.
 */
package org.belverex.hccp.platform.common.msg;

public interface HttpResponseBuilder {

	HttpResponseBuilder content(byte[] content);

	HttpResponseBuilder contentLength(int length);

	HttpResponseBuilder json(byte[] content);

	HttpResponseBuilder octetStream(byte[] content);

	HttpResponseBuilder xml(byte[] content);

	HttpResponseBuilder contentType(String contentType);

	HttpResponseBuilder version10();

	HttpResponseBuilder version11();

	HttpResponseBuilder ok();

	HttpResponseBuilder badRequest();

	HttpResponseBuilder forbidden();

	HttpResponseBuilder gone();

	HttpResponseBuilder internalServerError();

	HttpResponseBuilder lengthRequired();

	HttpResponseBuilder methodNotAllowed();

	HttpResponseBuilder notFound();

	HttpResponseBuilder unauthorized();

}
