/*
 * Snapshot of a received Netty HTTP request: URI, method name, body bytes and header entries, plus
 * a client IP that is set after construction. fromHttpRequest builds it. Only a FullHttpRequest
 * supplies body and headers; any other HttpRequest gives null content and an empty header list.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.belverex.hccp.platform.common.msg.HttpRequestHolder;

final class NettyHttpRequestHolder implements HttpRequestHolder {

    private String uri;
    private String method;
    private byte[] contentBytes = null;
    /**
     * Null when the source was not a full request; getHeaders turns null into an empty list.
     */
    private List<Map.Entry<String, String>> headers = null;
    /**
     * Null until setClientIp is called.
     */
    private String clientIp;

    NettyHttpRequestHolder(String uri, String method, byte[] contentBytes, List<Map.Entry<String, String>> headers) {
        this.uri = uri;
        this.method = method;
        this.contentBytes = contentBytes;
        this.headers = headers;
    }

    @Override
    public final String getUri() {
        return uri;
    }

    @Override
    public final String getMethod() {
        return method;
    }

    @Override
    public final byte[] getContentBytes() {
        return contentBytes;
    }

    @Override
    public final List<Map.Entry<String, String>> getHeaders() {
        // Collections.EMPTY_LIST is immutable, so callers cannot add headers to it.
        return headers == null ? Collections.EMPTY_LIST : headers;
    }

    static NettyHttpRequestHolder fromHttpRequest(HttpRequest nettyHttpRequest) {
        String uri = nettyHttpRequest.uri();
        String method = nettyHttpRequest.method().toString();

        byte[] requestContent = null;
        List<Map.Entry<String, String>> headers = null;
        if (nettyHttpRequest instanceof FullHttpRequest) {
            FullHttpRequest fullHttpRequest = (FullHttpRequest) nettyHttpRequest;
            ByteBuf input = fullHttpRequest.content();
            int readableSize = input.readableBytes();
            // An empty body leaves contentBytes null, not a zero-length array.
            if (readableSize > 0) {
                requestContent = new byte[readableSize];
                // Copies from the reader index and leaves it unchanged.
                input.getBytes(input.readerIndex(), requestContent, 0, readableSize);
            }
            // Header entries are name/value pairs, and a repeated header appears once per value.
            headers = fullHttpRequest.headers().entries();
        }

        NettyHttpRequestHolder request = new NettyHttpRequestHolder(uri, method, requestContent, headers);

        return request;
    }

    final void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    @Override
    public final String getClientIP() {
        return this.clientIp;
    }
}
