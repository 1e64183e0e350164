/*
 * Sends each HttpPrimaryMessage to one remote host that can be changed at runtime, over a new
 * Netty channel per request, and parses each reply with an HttpPrimaryResponseParser.
 * PrimaryWorkHandler instances from createWorkHandler read host, port and the configured flag
 * under a one-permit semaphore, so setRemoteAndConfigured can swap the target while requests keep
 * flowing. configurePipeline gives each channel a phase-marking head handler, write and read
 * timeouts, the HTTP codec, an aggregator, optional extra handlers and a response handler at the
 * tail. Failures go to the request's context as send or receive exceptions by phase, and a
 * finished flag stops a "connection closed" report from following a response or error already
 * reported.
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
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.HttpDataFactory;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutException;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.ReferenceCountUtil;

import java.nio.channels.ClosedChannelException;
import java.util.concurrent.Semaphore;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.ctx.ConnectorReceiveException;
import org.belverex.hccp.platform.common.ctx.ConnectorSendException;
import org.belverex.hccp.platform.common.msg.HttpPrimaryMessage;
import org.belverex.hccp.platform.common.msg.HttpPrimaryResponseParser;

final class NioHttpPrimaryConnector extends DisruptorConnectorService {
    private NioTcpConnectorChannelInitializer channelInitializer = null;
    /**
     * Target host and port, read by PrimaryWorkHandler together with configured under lock; the
     * host also becomes each request's Host header.
     */
    String remoteAddress;
    int remotePort;
    /**
     * Default connect timeout in seconds, used when the context gives none; the work handler
     * multiplies it by 1000.
     */
    int connectTimeout = 10;
    /**
     * Default read and write timeouts in seconds, overridden by positive per-request values.
     */
    private int readTimeout = 30;
    private int writeTimeout = 30;
    /**
     * Thread count for the event loop group built in initialize.
     */
    private int ioThread = 2;

    /**
     * Shared by every connection; null until initialize runs.
     */
    EventLoopGroup eventLoopGroup = null;
    /**
     * Largest aggregated response body in bytes, 1 MiB by default; larger replies raise an error
     * in HttpObjectAggregator.
     */
    private int maxResponseDataSize = 1024 * 1024;

    /**
     * One data factory shared by every request's HttpPostRequestEncoder.
     */
    final HttpDataFactory dataFactory = new DefaultHttpDataFactory();
    /**
     * Turns each aggregated FullHttpResponse into the HttpPrimaryMessage delivered to the context.
     */
    private HttpPrimaryResponseParser responseParser;

    /**
     * Single permit used as a mutex, so address, port and the configured flag are changed and read
     * as one unit.
     */
    Semaphore lock = new Semaphore(1);
    /**
     * While false, every request fails with ConnectorConnectException instead of connecting.
     */
    boolean configured = false;

    final NioTcpConnectorChannelInitializer getChannelInitializer() {
        return channelInitializer;
    }

    final void setChannelInitializer(NioTcpConnectorChannelInitializer channelInitializer) {
        this.channelInitializer = channelInitializer;
    }

    final void setResponseParser(HttpPrimaryResponseParser responseParser) {
        this.responseParser = responseParser;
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

    @Override
    protected final void initialize() {
        // Group first, because every request's Bootstrap uses it; threads are named
        // NTC-NC-<name>-.
        this.eventLoopGroup = new NioEventLoopGroup(ioThread, new ThreadCreator().setThreadNamePrefix(String.format("NTC-NC-%s-", getName())));
        super.initialize();
    }

    final void setConfigured(boolean configured) {
        // Waits for the permit even if interrupted, so the flag is not written while a work
        // handler holds the lock.
        try {
            this.lock.acquireUninterruptibly();
            this.configured = configured;
        } finally {
            this.lock.release();
        }
    }

    /**
     * Changes all three in one critical section, so a locked reader gets the old triple or the new
     * one rather than a new host with an old port.
     */
    final void setRemoteAndConfigured(String remoteAddress, int port, boolean configured) {
        try {
            this.lock.acquireUninterruptibly();
            this.remoteAddress = remoteAddress;
            this.remotePort = port;
            this.configured = configured;
        } finally {
            this.lock.release();
        }
    }

    final void configurePipeline(SocketChannel ch, ConnectorContext ctx) throws Exception {
        // Handlers call phase and timeout methods of ConnectorContextImpl, so other context types
        // are rejected.
        if (ctx instanceof ConnectorContextImpl == false) {
            throw new ServiceException("Unsupported ConnectorContext : " + ctx.getClass().getName());
        }
        ConnectorContextImpl connectorCtx = (ConnectorContextImpl) ctx;
        ChannelPipeline pipeline = ch.pipeline();
        NioTcpConnectorChannelInitializer chi = this.getChannelInitializer();
        // Inbound data passes the phase marker, timeouts, codec and aggregator to reach the
        // response handler as one FullHttpResponse; writes run tail to head, so the response
        // handler sees the request before encoding.
        pipeline.addLast("first", new PrimaryExceptionHandler(connectorCtx));
        // A positive per-request timeout wins, otherwise the default: a receive timeout of 0 gives
        // readTimeout, 30 seconds.
        pipeline.addLast("writeTimeout", new WriteTimeoutHandler(
                connectorCtx.getSendTimeoutSeconds() > 0 ? connectorCtx.getSendTimeoutSeconds() : writeTimeout));
        pipeline.addLast("readTimeout", new ReadTimeoutHandler(
                connectorCtx.getReceiveTimeoutSeconds() > 0 ? connectorCtx.getReceiveTimeoutSeconds() : readTimeout));
        pipeline.addLast(new HttpClientCodec());
        pipeline.addLast(new HttpObjectAggregator(maxResponseDataSize));
        // Extra handlers see whole responses and sit before the response handler, which stays at
        // the tail.
        if (chi != null) {
            chi.initChannel(ch);
        }
        pipeline.addLast(new PrimaryResponseHandler(connectorCtx));
    }

    @Override
    final WorkHandler<ContextHolder> createWorkHandler() {
        return new PrimaryWorkHandler(this);
    }

    /**
     * Head handler that marks when a reply starts arriving and turns failures reaching it into
     * context exceptions without passing them on.
     */
    final class PrimaryExceptionHandler extends ChannelDuplexHandler {

        private ConnectorContextImpl connectorCtx = null;
        private NioHttpPrimaryConnector connector;

        PrimaryExceptionHandler(ConnectorContextImpl ctx) {
            this.connectorCtx = ctx;
        }

        public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            // Any inbound bytes, even before decoding, put the context in the receiving phase for
            // classifying later errors.
            this.connectorCtx.enterReceivingPhase();
            ctx.fireChannelRead(msg);
        }

        @Override
        public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // Marking the response handler finished before close keeps its channelInactive from
            // reporting the same failure again as "connection closed".
            PrimaryResponseHandler responseHandler = ctx.pipeline().get(PrimaryResponseHandler.class);
            if (responseHandler != null)
                responseHandler.finished = true;
            ctx.channel().close();
            // Timeouts map directly; other causes are classed by phase, and with no phase the raw
            // cause goes through.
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
     * Tail handler that parses the aggregated response, delivers it, closes the channel, and
     * reports errors or an early close.
     */
    final class PrimaryResponseHandler extends ChannelDuplexHandler {

        private ConnectorContextImpl connectorCtx = null;
        private NioHttpPrimaryConnector connector = NioHttpPrimaryConnector.this;
        /**
         * True once a response or error has reached the context; channelInactive then reports
         * nothing.
         */
        private boolean finished = false;

        PrimaryResponseHandler(ConnectorContextImpl ctx) {
            this.connectorCtx = ctx;
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            // An unexplained close is a send failure while the request is being written, otherwise
            // a receive failure.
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
            // Only the aggregated response is consumed; other objects pass on unchanged.
            if (msg instanceof FullHttpResponse) {
                try {
                    PLOG.normal.debug("TRACE_SESSION NioHttpConnector.readMessage:" + ConnectorContextHolder.transactionNameOf(this.connectorCtx));
                    FullHttpResponse r_response = (FullHttpResponse) msg;
                    HttpPrimaryMessage responseMessage = connector.responseParser.parse(r_response);
                    // finished is set before delivery and close so the resulting channelInactive
                    // stays quiet; each connection carries one exchange, and the finally releases
                    // the buffer even if parsing throws.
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
            // Writes start at the tail, so this marks the context as sending before the codec
            // encodes the request.
            this.connectorCtx.enterSendingPhase();
            super.write(ctx, msg, promise);
        }

        @Override
        public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // Same classification as the head handler; finished goes true first so the close that
            // follows adds no report.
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
