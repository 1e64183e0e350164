/*
 * Fluent builder for outgoing HTTP requests. It sets the URL, the GET or POST method, the HTTP
 * version, keep-alive, headers, content length and type, and the body, with helpers named for
 * JSON, XML and octet-stream content. Every method returns the builder, so calls chain.
 */
package org.belverex.hccp.platform.common.msg;

import io.netty.util.AsciiString;

public interface HttpRequestBuilder {

	HttpRequestBuilder url(String url);

	HttpRequestBuilder get();

	HttpRequestBuilder post();

	HttpRequestBuilder keepAlive();

	HttpRequestBuilder content(byte[] content);

	HttpRequestBuilder setHeader(AsciiString headerName, int value);

	HttpRequestBuilder setHeader(AsciiString headerName, Object value);

	HttpRequestBuilder contentLength(int length);

	HttpRequestBuilder json(byte[] content);

	HttpRequestBuilder octetStream(byte[] content);

	HttpRequestBuilder xml(byte[] content);

	HttpRequestBuilder contentType(String contentType);

	HttpRequestBuilder version10();

	HttpRequestBuilder version11();

}
