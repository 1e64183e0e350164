/*
 * Turns each queued HttpPrimaryMessage into an encoded HTTP request and sends it over a new Netty
 * connection to the connector's current remote host. It first takes a snapshot of host, port and
 * the configured flag under the connector's semaphore, then checks the message's URI, builds the
 * request with HttpPostRequestEncoder and connects. PrimaryChannelInitializer sets up the
 * pipeline, the connect listener writes the request or reports the failure, and the connector's
 * PrimaryResponseHandler handles the reply.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.WorkHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.multipart.HttpPostRequestEncoder;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;

import org.belverex.hccp.platform.common.ctx.ConnectorConnectException;
import org.belverex.hccp.platform.common.msg.HttpPrimaryMessage;
import org.belverex.hccp.platform.common.msg.Message;

final class PrimaryWorkHandler implements WorkHandler<ContextHolder> {

    final NioHttpPrimaryConnector connector;

    PrimaryWorkHandler(NioHttpPrimaryConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void onEvent(ContextHolder event) throws Exception {
        ConnectorContextImpl connectorCtx = event.getContext();
        final String actualRemoteHostname;
        final int actualRemotePort;
        boolean isConfigured = false;
        // Reading all three under the lock gives one consistent snapshot even while
        // setRemoteAndConfigured runs on another thread.
        try {
            this.connector.lock.acquireUninterruptibly();
            actualRemoteHostname = this.connector.remoteAddress;
            actualRemotePort = this.connector.remotePort;
            isConfigured = this.connector.configured;
        } finally {
            this.connector.lock.release();
        }

        // An unconfigured connector fails the request through the context without taking its
        // payload or opening a connection.
        if (!isConfigured) {
            connectorCtx.handleException(new ConnectorConnectException("连接器的参数配置无效，请在管理平台检查此连接器的配置:" + this.connector.getName()));
            return;
        }

        Message message = connectorCtx.takeOutboundPayload();
        // A wrong message type, a missing URI, or a URI with its own host or port is thrown out of
        // onEvent rather than reported through handleException.
        if (message instanceof HttpPrimaryMessage == false) {
            throw new ServiceException("HttpPrimaryConnector expects a HttpPrimaryMessage");
        }

        HttpPrimaryMessage httpPrimaryMessage = (HttpPrimaryMessage) message;
        URI requestURI = httpPrimaryMessage.getParsedURI();
        if (requestURI == null) {
            throw new ServiceException("URL not set");
        }
        String host = requestURI.getHost();
        int port = requestURI.getPort();
        if (host != null) {
            throw new ServiceException("URL can NOT contains a HOST");
        }
        if (port > 0) {
            throw new ServiceException("URL can NOT contains a PORT");
        }
        // Only the raw path forms the request line; for "/orders?id=1" that is "/orders".
        String url = requestURI.getRawPath();
        final DefaultFullHttpRequest request = new DefaultFullHttpRequest(
                httpPrimaryMessage.getVersion(),
                httpPrimaryMessage.getMethod(), url);
        if (httpPrimaryMessage.getHeaders() != null) {
            request.headers().add(httpPrimaryMessage.getHeaders());
        }
        // Set after copying the message headers, so it replaces any Host header the message
        // carried.
        request.headers().set(HttpHeaderNames.HOST, actualRemoteHostname);
        HttpUtil.setKeepAlive(request, httpPrimaryMessage.isKeepAlive());
        // Each attribute becomes a body field, url-encoded or multipart as the message asks;
        // finalizeRequest then sets the body headers.
        final HttpPostRequestEncoder encoder = new HttpPostRequestEncoder(connector.dataFactory, request, httpPrimaryMessage.isMultipart());
        for (Map.Entry<String, String> entry : httpPrimaryMessage.getAttributes().entrySet()) {
            encoder.addBodyAttribute(entry.getKey(), entry.getValue());
        }
        // uploaded files are not added to the request body
        for (Object uploading : httpPrimaryMessage.getFiles()) {

        }
        final HttpRequest finalRequest = encoder.finalizeRequest();

        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(this.connector.eventLoopGroup).channel(NioSocketChannel.class)
                .handler(new PrimaryChannelInitializer(this, connectorCtx));

        // A positive per-request connect timeout wins, else the connector default; 10 seconds
        // become 10000 ms.
        if (connectorCtx.getConnectTimeoutInSeconds() > 0) {
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectorCtx.getConnectTimeoutInSeconds() * 1000);
        } else {
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, this.connector.connectTimeout * 1000);
        }


        ChannelFuture cf = bootstrap.connect(new InetSocketAddress(actualRemoteHostname, actualRemotePort));
        cf.addListener(new ChannelFutureListener() {
            private PrimaryWorkHandler workHandler = PrimaryWorkHandler.this;

            @Override
            public final void operationComplete(ChannelFuture future) throws Exception {
                // The encoder is cleaned and closed on both branches, so its data is released
                // whether or not the connect succeeded.
                if (future.isSuccess()) {
                    future.channel().writeAndFlush(finalRequest);
                    encoder.cleanFiles();
                    encoder.close();
                } else {
                    encoder.cleanFiles();
                    encoder.close();
                    ConnectorConnectException exception = null;
                    if (future.cause() != null) {
                        exception = new ConnectorConnectException(future.cause().getMessage(), future.cause());
                    } else {
                        exception = new ConnectorConnectException("连接失败");
                    }
                    connectorCtx.handleException(exception);
                }
            }

        });
    }
}
