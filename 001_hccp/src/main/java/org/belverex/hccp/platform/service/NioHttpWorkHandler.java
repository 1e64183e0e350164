/*
 * Turns each queued request context into one HTTP exchange: it takes the outbound Message, has the
 * connector's message factory fill a NettyHttpRequestBuilder, picks host and port, and opens a new
 * Netty connection whose pipeline NioHttpChannelInitializer builds. When the connect completes, a
 * listener writes the converted request or reports a ConnectorConnectException to the context; the
 * reply is handled later by the connector's pipeline handlers.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.WorkHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;

import java.net.InetSocketAddress;

import org.belverex.hccp.platform.common.ctx.ConnectorConnectException;
import org.belverex.hccp.platform.common.msg.Message;

final class NioHttpWorkHandler implements WorkHandler<ContextHolder> {

    final NioHttpConnector connector;

    NioHttpWorkHandler(NioHttpConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void onEvent(ContextHolder event) throws Exception {
        ConnectorContextImpl connectorCtx = event.getContext();
        // The payload is taken once here; everything after is tied to this context.
        Message requestMessage = connectorCtx.takeOutboundPayload();

        NettyHttpRequestBuilder httpRequestBuilder = new NettyHttpRequestBuilder();
        connector.messageFactory.toRequest(requestMessage, httpRequestBuilder);

        // 如果发送的消息设置了HostName或者HostPort，则使连接器优先使用消息对象中的主机地址
        final String actualRemoteHostname = httpRequestBuilder.hasHost() ?
                httpRequestBuilder.resolveHost() :
                this.connector.remoteAddress;
        final int actualRemotePort = httpRequestBuilder.hasValidPort() ?
                httpRequestBuilder.resolvePort() :
                this.connector.remotePort;

        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(this.connector.eventLoopGroup).channel(NioSocketChannel.class)
                .handler(new NioHttpChannelInitializer(this, connectorCtx));

        // A positive per-request connect timeout wins; seconds become milliseconds, so 5 gives
        // 5000, and otherwise the connector default of 10 gives 10000.
        if (connectorCtx.getConnectTimeoutInSeconds() > 0) {
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectorCtx.getConnectTimeoutInSeconds() * 1000);
        } else {
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, this.connector.connectTimeout * 1000);
        }

        final DefaultFullHttpRequest convertedHttpRequest = httpRequestBuilder.toNettyRequest();
        // connect returns at once, so onEvent ends without waiting; the listener runs when the
        // connect succeeds or fails.
        ChannelFuture cf = bootstrap.connect(new InetSocketAddress(actualRemoteHostname, actualRemotePort));
        cf.addListener(new ChannelFutureListener() {
            private NioHttpWorkHandler workHandler = NioHttpWorkHandler.this;

            @Override
            public final void operationComplete(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {
                    future.channel().writeAndFlush(convertedHttpRequest);
                } else {
                    ConnectorConnectException exception = null;
                    // A failed future normally carries a cause; the fixed message covers the case
                    // where it does not.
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
