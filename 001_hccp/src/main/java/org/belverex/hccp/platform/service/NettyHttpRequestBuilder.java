/*
 * Fluent builder that collects URL, method, version, headers, body and keep-alive, then produces a
 * Netty DefaultFullHttpRequest. Each setter returns this, so calls can be chained. The defaults
 * are HTTP/1.1 POST without keep-alive. Package-level helpers report or derive the connect host
 * and port from the stored URI, and fill in 80 or 443 by scheme when the URL has no port. url must
 * be called before conversion or host resolution, which throw ServiceException when no URI is set.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.AsciiString;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.msg.HttpRequestBuilder;

final class NettyHttpRequestBuilder implements HttpRequestBuilder {

    private URI uri = null;
    private HttpVersion version = HttpVersion.HTTP_1_1;
    private HttpMethod method = HttpMethod.POST;
    /**
     * Created on the first header set and left null when no header is ever set.
     */
    private HttpHeaders headers = null;
    private byte[] content;
    private boolean keepAlive = false;

    @Override
    public final HttpRequestBuilder url(String url) {
        try {
            // java.net.URI only checks syntax. A URL without a host is accepted here and fails
            // later in resolveHost. A syntax error is wrapped in ServiceException.
            this.uri = new URI(url);
            return this;
        } catch (URISyntaxException e) {
            throw new ServiceException("bad request URL:" + url, e);
        }
    }

    @Override
    public final HttpRequestBuilder get() {
        this.method = HttpMethod.GET;
        return this;
    }

    @Override
    public final HttpRequestBuilder post() {
        this.method = HttpMethod.POST;
        return this;
    }

    @Override
    public final HttpRequestBuilder keepAlive() {
        this.keepAlive = true;
        return this;
    }

    @Override
    public final HttpRequestBuilder content(byte[] content) {
        this.content = content;
        if (this.content != null) {
            // Content-Length comes from the array length, so a 5-byte body gives 5. Null content
            // leaves any earlier Content-Length in place, and a later contentLength call overrides
            // this value.
            setHeader(HttpHeaderNames.CONTENT_LENGTH, content.length);
        }
        return this;
    }

    @Override
    public final HttpRequestBuilder setHeader(AsciiString key, int value) {
        if (headers == null) {
            headers = new DefaultHttpHeaders();
        }
        // setInt and set replace any value already stored under the key.
        headers.setInt(key, value);
        return this;
    }

    @Override
    public final HttpRequestBuilder setHeader(AsciiString key, Object value) {
        if (headers == null) {
            headers = new DefaultHttpHeaders();
        }
        headers.set(key, value);
        return this;
    }

    @Override
    public final HttpRequestBuilder contentLength(int contentLength) {
        this.setHeader(HttpHeaderNames.CONTENT_LENGTH, contentLength);
        return this;
    }

    @Override
    public final HttpRequestBuilder contentType(String contentType) {
        this.setHeader(HttpHeaderNames.CONTENT_TYPE, contentType);
        return this;
    }

    @Override
    public final HttpRequestBuilder json(byte[] content) {
        this.content(content);
        // The content type is set after the body, so the last json, octetStream, xml or
        // contentType call decides the Content-Type.
        this.setHeader(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON);
        return this;
    }

    @Override
    public final HttpRequestBuilder octetStream(byte[] content) {
        this.content(content);
        this.setHeader(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_OCTET_STREAM);
        return this;
    }

    @Override
    public final HttpRequestBuilder xml(byte[] content) {
        this.content(content);
        this.setHeader(HttpHeaderNames.CONTENT_TYPE, "application/xml");
        return this;
    }

    @Override
    public final HttpRequestBuilder version10() {
        this.version = HttpVersion.HTTP_1_0;
        return this;
    }

    @Override
    public final HttpRequestBuilder version11() {
        this.version = HttpVersion.HTTP_1_1;
        return this;
    }

    final boolean hasHost() {
        if (uri == null) {
            return false;
        }

        // A host that is empty or all whitespace counts as missing. For example, "/path" with no
        // host gives false.
        if (StringUtils.trimToNull(uri.getHost()) != null) {
            return true;
        }

        return false;
    }

    final String resolveHost() {
        if (uri == null) {
            throw new ServiceException("URL not set");
        }

        String host = uri.getHost();
        if (StringUtils.trimToNull(host) != null) {
            return host;
        }

        throw new ServiceException("bad URL, missing host");
    }

    final boolean hasValidPort() {
        if (uri == null) {
            return false;
        }

        int port = uri.getPort();
        // URI.getPort returns -1 when the URL has no port, so such a URL gives false here,
        // although resolvePort would still pick a default.
        if (port <= 0 || port >= 65536) {
            return false;
        }

        return true;
    }

    final int resolvePort() {
        // Needs url to have been called first, because uri is read directly.
        int port = uri.getPort();
        if (port == 0 || port < -1 || port > 65535) {
            throw new ServiceException("bad URL, invalid port:" + port);
        }

        if (port > 0) {
            return port;
        } else {
            String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
            if ("http".equalsIgnoreCase(scheme)) {
                port = 80;
            } else if ("https".equalsIgnoreCase(scheme)) {
                port = 443;
            } else {
                throw new ServiceException("bad URL, invalid schema:" + scheme);
            }
        }

        return port;
    }

    final DefaultFullHttpRequest toNettyRequest() {
        if (uri == null) {
            throw new ServiceException("URL not set");
        }

        // With no host in the URI, the Host header becomes 127.0.0.1.
        String host = uri.getHost() == null ? "127.0.0.1" : uri.getHost();
        DefaultFullHttpRequest nettyRequest;
        // Only POST gets a body, with an empty buffer when no content was set. Other methods are
        // built without content.
        if (this.method == HttpMethod.POST) {
            nettyRequest = new DefaultFullHttpRequest(version, method, uri.getRawPath(), content != null ? Unpooled.wrappedBuffer(content) : Unpooled.EMPTY_BUFFER);
        } else {
            nettyRequest = new DefaultFullHttpRequest(version, method, uri.getRawPath());
        }
        if (headers != null) {
            // The collected headers are added first; setting Host afterwards replaces any Host
            // value among them.
            nettyRequest.headers().add(headers);
        }
        nettyRequest.headers().set(HttpHeaderNames.HOST, host);
        // With keepAlive false, Netty sets Connection: close on HTTP/1.1 and removes the
        // Connection header on HTTP/1.0.
        HttpUtil.setKeepAlive(nettyRequest, this.keepAlive);
        return nettyRequest;
    }
}
