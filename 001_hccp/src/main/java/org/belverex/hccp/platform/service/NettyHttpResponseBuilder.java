/*
 * Fluent builder for an outgoing HTTP response that collects status, version, headers and body,
 * and toNettyResponse turns them into a DefaultFullHttpResponse. The defaults are HTTP/1.1 and 500
 * Internal Server Error, so a response whose status was never chosen reports a server error. The
 * json, octetStream and xml helpers set the body, Content-Length and Content-Type together. Each
 * setter returns this, and for both status and headers the last call wins.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.EmptyHttpHeaders;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.AsciiString;

import org.belverex.hccp.platform.common.msg.HttpResponseBuilder;

final class NettyHttpResponseBuilder implements HttpResponseBuilder {

    private HttpVersion version = HttpVersion.HTTP_1_1;
    /**
     * Stays 500 unless one of the status methods is called.
     */
    private HttpResponseStatus status = HttpResponseStatus.INTERNAL_SERVER_ERROR;
    /**
     * Created on the first header set. If it is still null at build time, empty headers are used.
     */
    private HttpHeaders headers = null;
    private byte[] content;

    @Override
    public final HttpResponseBuilder content(byte[] content) {
        this.content = content;
        // Content-Length comes from the array length, so a 5-byte body gives 5. Null content keeps
        // any earlier value, and a later contentLength call overrides it.
        if (this.content != null) {
            this.setHeaderInt(HttpHeaderNames.CONTENT_LENGTH, content.length);
        }
        return this;
    }

    private final void setHeaderInt(AsciiString key, int value) {
        if (headers == null) {
            headers = new DefaultHttpHeaders();
        }
        // setInt and set replace any value already stored under the key.
        headers.setInt(key, value);
    }

    private final void setHeaderObject(AsciiString key, Object value) {
        if (headers == null) {
            headers = new DefaultHttpHeaders();
        }
        headers.set(key, value);
    }

    @Override
    public final HttpResponseBuilder contentLength(int contentLength) {
        this.setHeaderInt(HttpHeaderNames.CONTENT_LENGTH, contentLength);
        return this;
    }

    @Override
    public final HttpResponseBuilder contentType(String contentType) {
        this.setHeaderObject(HttpHeaderNames.CONTENT_TYPE, contentType);
        return this;
    }

    @Override
    public final HttpResponseBuilder json(byte[] content) {
        this.content(content);
        // The type is set after the body, so the last content-type call decides the header.
        this.setHeaderObject(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON);
        return this;
    }

    @Override
    public final HttpResponseBuilder octetStream(byte[] content) {
        this.content(content);
        this.setHeaderObject(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_OCTET_STREAM);
        return this;
    }

    @Override
    public final HttpResponseBuilder xml(byte[] content) {
        this.content(content);
        this.setHeaderObject(HttpHeaderNames.CONTENT_TYPE, "application/xml");
        return this;
    }

    @Override
    public final HttpResponseBuilder version10() {
        this.version = HttpVersion.HTTP_1_0;
        return this;
    }

    @Override
    public final HttpResponseBuilder version11() {
        this.version = HttpVersion.HTTP_1_1;
        return this;
    }

    @Override
    public final HttpResponseBuilder ok() {
        // Each status method overwrites the earlier status.
        this.status = HttpResponseStatus.OK;
        return this;
    }

    @Override
    public final HttpResponseBuilder badRequest() {
        this.status = HttpResponseStatus.BAD_REQUEST;
        return this;
    }

    @Override
    public final HttpResponseBuilder forbidden() {
        this.status = HttpResponseStatus.FORBIDDEN;
        return this;
    }

    @Override
    public final HttpResponseBuilder gone() {
        this.status = HttpResponseStatus.GONE;
        return this;
    }

    @Override
    public final HttpResponseBuilder internalServerError() {
        this.status = HttpResponseStatus.INTERNAL_SERVER_ERROR;
        return this;
    }

    @Override
    public final HttpResponseBuilder lengthRequired() {
        this.status = HttpResponseStatus.LENGTH_REQUIRED;
        return this;
    }

    @Override
    public final HttpResponseBuilder methodNotAllowed() {
        this.status = HttpResponseStatus.METHOD_NOT_ALLOWED;
        return this;
    }

    @Override
    public final HttpResponseBuilder notFound() {
        this.status = HttpResponseStatus.NOT_FOUND;
        return this;
    }

    @Override
    public final HttpResponseBuilder unauthorized() {
        this.status = HttpResponseStatus.UNAUTHORIZED;
        return this;
    }

    final DefaultFullHttpResponse toNettyResponse() {

        // Null content gives an empty body, and no Content-Length is added unless one was set. The
        // trailing headers are always empty.
        return new DefaultFullHttpResponse(version, status, content != null ? Unpooled.wrappedBuffer(content) : Unpooled.EMPTY_BUFFER,
                headers != null ? headers : EmptyHttpHeaders.INSTANCE, EmptyHttpHeaders.INSTANCE);
    }
}
