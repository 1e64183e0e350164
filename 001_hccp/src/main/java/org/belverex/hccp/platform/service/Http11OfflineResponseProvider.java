/*
 * Builds a new HTTP/1.1 503 Service Unavailable response with an empty body on every call,
 * ignoring the message argument.
 */
package org.belverex.hccp.platform.service;

import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

final class Http11OfflineResponseProvider implements ListenerOfflineResponseProvider {

    @Override
    public Object createOfflineResponse(Object message) {
        return new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.SERVICE_UNAVAILABLE);
    }
}
