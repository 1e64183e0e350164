/*
 * TCP probe responder. Each connection must send exactly the configured request bytes; it then
 * gets the reply bytes and is closed, and otherwise it is closed at once. start hands setup to a
 * one-thread executor, which builds the event loops, binds, and blocks until the server channel
 * closes. stop shuts the loops down, which ends that wait, and then shuts the executor.
 */
package org.belverex.hccp.platform.core;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.FixedLengthFrameDecoder;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;

class HealthDetectionServer {

    /**
     * Volatile because the executor thread assigns it while stop reads it from another thread; it
     * stays null until the submitted task runs.
     */
    volatile EventLoopGroup bossGroup = null;

    volatile EventLoopGroup workerGroup = null;

    final String host;

    final int port;

    /**
     * Expected probe bytes; their length also fixes the frame size that each connection is decoded
     * into.
     */
    final byte[] request;

    private final byte[] reply;

    /**
     * Single thread that stays occupied while the server is bound.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Sharable is required because this one instance is added to every accepted channel's
     * pipeline, which Netty otherwise refuses.
     */
    @ChannelHandler.Sharable
    final class ProbeHandler extends SimpleChannelInboundHandler<ByteBuf> {

        private HealthDetectionServer owner;

        private ProbeHandler() {
            owner = HealthDetectionServer.this;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) throws Exception {
            byte[] request = null;
            // The decoder already delivers frames of exactly request.length bytes, so only the
            // byte comparison decides. The local variable shadows the field and stays null on a
            // mismatch.
            if (msg.readableBytes() == owner.request.length) {
                byte[] bytes = new byte[owner.request.length];
                msg.readBytes(bytes);
                if (Arrays.equals(bytes, owner.request)) {
                    request = bytes;
                }
            }

            if (request != null) {
                // The close follows the completed write, so the client receives the reply before
                // the disconnect.
                ctx.writeAndFlush(Unpooled.wrappedBuffer(owner.reply)).addListener(ChannelFutureListener.CLOSE);
            } else {
                ctx.channel().close();
            }
        }
    }

    ChannelInboundHandler handler = new ProbeHandler();

    HealthDetectionServer(String host, int port, String request, String reply) {
        this.host = host;
        this.port = port;

        // Uses the platform default charset; a null request or reply throws NullPointerException
        // here.
        this.request = request.getBytes();
        this.reply = reply.getBytes();
    }

    void start() {
        // Recreates the executor after stop so the server can be started again.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                bossGroup = new NioEventLoopGroup(1,
                        new ThreadCreator().setThreadNamePrefix(String.format("F5-HD-FIXED-%d-", port)));
                workerGroup = new NioEventLoopGroup(1,
                        new ThreadCreator().setThreadNamePrefix(String.format("F5-HD-FIXED-%d-", port)));

                try {
                    ServerBootstrap bootstrap = new ServerBootstrap();
                    bootstrap.group(bossGroup, workerGroup);
                    bootstrap.channel(NioServerSocketChannel.class);

                    // A null host binds every local interface on the port.
                    if (host != null) {
                        bootstrap.localAddress(new InetSocketAddress(host, port));
                    } else {
                        bootstrap.localAddress(new InetSocketAddress(port));
                    }

                    bootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            ChannelPipeline pipeline = ch.pipeline();

                            // Accumulates bytes until request.length have arrived, so a request
                            // split across several writes still matches.
                            pipeline.addLast(new FixedLengthFrameDecoder(request.length));
                            pipeline.addLast(handler);

                        }
                    });

                    ChannelFuture future = bootstrap.bind().sync();

                    // Blocks this executor thread until the server channel closes, normally
                    // through stop.
                    future.channel().closeFuture().sync();
                } catch (Exception e) {
                    PLOG.normal.error(e.getMessage(), e);
                } finally {
                    // Bind or run failures are logged above; the loops are released in either
                    // case.
                    try {
                        bossGroup.shutdownGracefully().sync();
                    } catch (InterruptedException e) {
                        //IGNORE
                    }

                    try {
                        workerGroup.shutdownGracefully().sync();
                    } catch (InterruptedException e) {
                        //IGNORE
                    }
                }
            }
        });
    }

    void stop() {
        if (bossGroup != null) {
            try {
                bossGroup.shutdownGracefully().sync();
            } catch (InterruptedException e) {
                //IGNORE
            }
        }

        if (workerGroup != null) {
            try {
                workerGroup.shutdownGracefully().sync();
            } catch (InterruptedException e) {
                //IGNORE
            }
        }

        // shutdown does not interrupt the running task, so its finally block still completes.
        executor.shutdown();
    }
}
