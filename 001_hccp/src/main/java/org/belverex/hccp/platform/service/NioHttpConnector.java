/*
 * Sends each queued request as its own HTTP exchange over a new Netty client channel, and turns
 * the reply into a Message delivered to that request's context. Work handlers from
 * createWorkHandler open connections on the shared eventLoopGroup. configurePipeline gives each
 * channel a phase-marking head handler, write and read timeouts, the HTTP codec, an aggregator,
 * optional extra handlers and a response handler at the tail. The two inner handlers move the
 * context into its sending and receiving phases, which decide whether a failure is reported as a
 * send or a receive exception. A finished flag on the response handler stops a "connection closed"
 * report from following a response or error already handed over.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.WorkHandler;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutException;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.ReferenceCountUtil;

import java.nio.channels.ClosedChannelException;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.ctx.ConnectorReceiveException;
import org.belverex.hccp.platform.common.ctx.ConnectorSendException;
import org.belverex.hccp.platform.common.msg.HttpMessageFactory;
import org.belverex.hccp.platform.common.msg.Message;

class NioHttpConnector extends DisruptorConnectorService {
    /**
     * Optional hook whose initChannel adds handlers between the aggregator and the response
     * handler; null adds none.
     */
    private NioTcpConnectorChannelInitializer channelInitializer = null;
    String remoteAddress;
    int remotePort;
    /**
     * Connect timeout in seconds, used when the request context gives none; NioHttpWorkHandler
     * multiplies it by 1000 for CONNECT_TIMEOUT_MILLIS.
     */
    int connectTimeout = 10;
    /**
     * Default seconds before ReadTimeoutHandler fires when nothing is read; a positive receive
     * timeout on the context overrides it.
     */
    private int readTimeout = 30;
    /**
     * Default seconds WriteTimeoutHandler allows a write to complete; a positive send timeout on
     * the context overrides it.
     */
    private int writeTimeout = 30;
    /**
     * Thread count for the event loop group built in initialize; changing it afterwards does not
     * resize that group.
     */
    private int ioThread = 2;

    /**
     * Shared by every connection this connector opens; null until initialize runs.
     */
    EventLoopGroup eventLoopGroup = null;
    /**
     * Converts outbound Message objects into requests, and response holders back into Message
     * objects.
     */
    HttpMessageFactory messageFactory = null;
    /**
     * Largest aggregated response body in bytes, 1 MiB by default; a larger response makes
     * HttpObjectAggregator raise an error instead of passing on a FullHttpResponse.
     */
    private int maxResponseDataSize = 1024 * 1024;

    final NioTcpConnectorChannelInitializer getChannelInitializer() {
        return channelInitializer;
    }

    final void setChannelInitializer(NioTcpConnectorChannelInitializer channelInitializer) {
        this.channelInitializer = channelInitializer;
    }

    final void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    final void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    final void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    final void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    final void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    final void setIoThread(int ioThread) {
        this.ioThread = ioThread;
    }

    final void setMaxResponseDataSize(int maxResponseDataSize) {
        this.maxResponseDataSize = maxResponseDataSize;
    }

    final void setMessageFactory(HttpMessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }

    @Override
    protected final void initialize() {
        // The group is created before base initialization because every connection's Bootstrap
        // uses it; threads are named NTC-NC-<name>-, e.g. NTC-NC-orders- for a connector named
        // orders.
        this.eventLoopGroup = new NioEventLoopGroup(ioThread, new ThreadCreator().setThreadNamePrefix(String.format("NTC-NC-%s-", getName())));
        super.initialize();
    }

    final void configurePipeline(SocketChannel ch, ConnectorContext ctx) throws Exception {
        // The handlers call phase and timeout methods of ConnectorContextImpl, so any other
        // context type is rejected with ServiceException.
        if (ctx instanceof ConnectorContextImpl == false) {
            throw new ServiceException("Unsupported ConnectorContext : " + ctx.getClass().getName());
        }
        ConnectorContextImpl connectorCtx = (ConnectorContextImpl) ctx;
        ChannelPipeline pipeline = ch.pipeline();
        NioTcpConnectorChannelInitializer chi = this.getChannelInitializer();
        // Order matters: inbound bytes pass the phase marker, the timeouts, the codec and the
        // aggregator before reaching the response handler as one FullHttpResponse; outbound writes
        // run tail to head, so the response handler sees the request before encoding.
        pipeline.addLast("first", new NioHttpExceptionHandler(connectorCtx));
        // A positive per-request value wins, else the connector default: a send timeout of 0 gives
        // writeTimeout, 30 seconds by default.
        pipeline.addLast("writeTimeout", new WriteTimeoutHandler(
                connectorCtx.getSendTimeoutSeconds() > 0 ? connectorCtx.getSendTimeoutSeconds() : writeTimeout));
        pipeline.addLast("readTimeout", new ReadTimeoutHandler(
                connectorCtx.getReceiveTimeoutSeconds() > 0 ? connectorCtx.getReceiveTimeoutSeconds() : readTimeout));
        pipeline.addLast(new HttpClientCodec());
        pipeline.addLast(new HttpObjectAggregator(maxResponseDataSize));
        // Extra handlers go after aggregation, so they see whole responses, and before the
        // response handler, which stays at the tail.
        if (chi != null) {
            chi.initChannel(ch);
        }
        pipeline.addLast(new NioHttpResponseHandler(connectorCtx));
    }

    @Override
    final WorkHandler<ContextHolder> createWorkHandler() {
        // Each event gets its connection from this connector's group and its pipeline from
        // configurePipeline.
        return new NioHttpWorkHandler(this);
    }

    /**
     * Head handler that marks when a reply starts arriving and turns the failures reaching it into
     * context exceptions without passing them on.
     */
    final class NioHttpExceptionHandler extends ChannelDuplexHandler {

        private ConnectorContextImpl connectorCtx = null;
        private NioHttpConnector connector;

        NioHttpExceptionHandler(ConnectorContextImpl ctx) {
            this.connectorCtx = ctx;
        }

        public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            // Any inbound data, even raw bytes before decoding, puts the context in the receiving
            // phase, so later errors count as receive failures.
            this.connectorCtx.enterReceivingPhase();
            ctx.fireChannelRead(msg);
        }

        @Override
        public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // Setting finished before close stops the response handler's channelInactive from
            // adding a second "connection closed" error for the same failure.
            NioHttpResponseHandler responseHandler = ctx.pipeline().get(NioHttpResponseHandler.class);
            if (responseHandler != null)
                responseHandler.finished = true;
            ctx.channel().close();
            // Timeouts map straight to receive or send exceptions; other causes are classed by the
            // context's current phase, and with no phase the raw cause is passed on.
            if (cause instanceof ReadTimeoutException) {
                this.connectorCtx.handleException(new ConnectorReceiveException(cause.getMessage(), cause));
            } else if (cause instanceof WriteTimeoutException) {
                this.connectorCtx.handleException(new ConnectorSendException(cause.getMessage(), cause));
            } else if (this.connectorCtx.isSending()) {
                this.connectorCtx.handleException(new ConnectorSendException(cause.getMessage(), cause));
            } else if (this.connectorCtx.isReceiving()) {
                this.connectorCtx.handleException(new ConnectorReceiveException(cause.getMessage(), cause));
            } else {
                this.connectorCtx.handleException(cause);
            }
        }
    }

    /**
     * Tail handler that converts the aggregated response into a Message, closes the channel, and
     * reports errors or an early close to the request's context.
     */
    final class NioHttpResponseHandler extends ChannelDuplexHandler {

        private ConnectorContextImpl connectorCtx = null;
        private NioHttpConnector connector = NioHttpConnector.this;
        /**
         * True once a response or error has gone to the context; channelInactive then stays
         * silent.
         */
        private boolean finished = false;

        NioHttpResponseHandler(ConnectorContextImpl ctx) {
            this.connectorCtx = ctx;
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // A close with no response and no earlier error is a send failure if the request was
            // still being written, otherwise a receive failure.
            if (!this.finished) {
                this.finished = true;
                ClosedChannelException closed = new ClosedChannelException();
                if (this.connectorCtx.isSending()) {
                    this.connectorCtx.handleException(new ConnectorSendException("connection closed", closed));
                } else {
                    this.connectorCtx.handleException(new ConnectorReceiveException("connection closed", closed));
                }
            }
            super.channelInactive(ctx);
        }

        public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            // Only the aggregated response is consumed here; any other object is passed on
            // unchanged.
            if (msg instanceof FullHttpResponse) {
                try {
                    PLOG.normal.debug("TRACE_SESSION NioHttpConnector.readMessage:" + ConnectorContextHolder.transactionNameOf(this.connectorCtx));
                    FullHttpResponse r_response = (FullHttpResponse) msg;
                    NettyHttpResponseHolder nettyHttpResponseHolder = NettyHttpResponseHolder
                            .fromHttpResponse(r_response);
                    Message responseMessage = connector.messageFactory.fromResponse(nettyHttpResponseHolder);
                    // finished is set before delivery and close, so the channelInactive caused by
                    // the close reports nothing; the finally releases the response buffer even if
                    // conversion throws.
                    this.finished = true;
                    this.connectorCtx.deliverInbound(responseMessage);
                    ctx.channel().close();
                } finally {
                    ReferenceCountUtil.release(msg);
                }
            } else {
                ctx.fireChannelRead(msg);
            }
        }

        @Override
        public final void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            // Channel writes start at the tail, so this runs before encoding and marks the context
            // as sending for the request the work handler wrote.
            this.connectorCtx.enterSendingPhase();
            super.write(ctx, msg, promise);
        }

        @Override
        public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // Same classification as the head handler; finished goes true first so the close that
            // follows reports nothing more.
            this.finished = true;
            ctx.channel().close();
            if (cause instanceof ReadTimeoutException) {
                this.connectorCtx.handleException(new ConnectorReceiveException(cause.getMessage(), cause));
            } else if (cause instanceof WriteTimeoutException) {
                this.connectorCtx.handleException(new ConnectorSendException(cause.getMessage(), cause));
            } else if (this.connectorCtx.isSending()) {
                this.connectorCtx.handleException(new ConnectorSendException(cause.getMessage(), cause));
            } else if (this.connectorCtx.isReceiving()) {
                this.connectorCtx.handleException(new ConnectorReceiveException(cause.getMessage(), cause));
            } else {
                this.connectorCtx.handleException(cause);
            }
        }
    }

}
