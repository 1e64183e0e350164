/*
 * Runs a Netty TCP server for one address and port. start picks native epoll event loops when the
 * platform supports them and NIO otherwise, binds, then blocks the calling thread until the server
 * channel closes, shutting both groups down afterwards. Each accepted connection is set up by the
 * shared channel initializer. stop shuts the groups down from outside; they exist only once start
 * has created them.
 */
package org.belverex.hccp.platform.service;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ServerChannel;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;

/**
 * 类NettyServerRunner.java的实现描述：Netty服务器
 */
final class NettyServerRunner {

    private String host = null;
    private int port = 0;
    private int bossThreadCount = 1;
    private int workerThreadCount = 1;
    /**
     * Created by start, so both stay null until then.
     */
    private EventLoopGroup bossGroup = null;
    private EventLoopGroup workerGroup = null;
    private NioSocketChannelInitializer channelInitializer = null;

    NettyServerRunner(NioSocketChannelInitializer channelInitializer, String host, int port, int bossThreadCount,
                      int workerThreadCount) {
        this.host = host;
        this.port = port;
        this.bossThreadCount = bossThreadCount;
        this.workerThreadCount = workerThreadCount;
        this.channelInitializer = channelInitializer;
    }

    /**
     * 启动服务监听
     */
    void start() {
        // 检查本机是否安装了epoll库
        Class<? extends ServerChannel> channelClass = null;
        if (Epoll.isAvailable()) {
            // Thread names carry the port, e.g. port 9000 gives SRL-NB-9000- for the boss (accept)
            // threads and SRL-NW-9000- for the worker threads.
            this.bossGroup = new EpollEventLoopGroup(bossThreadCount, new ThreadCreator().setThreadNamePrefix(String.format("SRL-NB-%d-", port)));
            this.workerGroup = new EpollEventLoopGroup(workerThreadCount, new ThreadCreator().setThreadNamePrefix(String.format("SRL-NW-%d-", port)));
            // The channel class has to match the event loop family, epoll with epoll and NIO with
            // NIO.
            channelClass = EpollServerSocketChannel.class;
        }
        else {
            this.bossGroup = new NioEventLoopGroup(bossThreadCount, new ThreadCreator().setThreadNamePrefix(String.format("SRL-NB-%d-", port)));
            this.workerGroup = new NioEventLoopGroup(workerThreadCount, new ThreadCreator().setThreadNamePrefix(String.format("SRL-NW-%d-", port)));
            channelClass = NioServerSocketChannel.class;
        }

        try {
            ServerBootstrap serverBootstrap = new ServerBootstrap();
            serverBootstrap.group(bossGroup, workerGroup);
            serverBootstrap.channel(channelClass);
            // Without a host the server binds to the wildcard address on the port.
            if (host != null) {
                serverBootstrap.localAddress(new InetSocketAddress(host, port));
            }
            else {
                serverBootstrap.localAddress(new InetSocketAddress(port));
            }
            serverBootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) throws Exception {
                    // Every accepted socket channel is handed to the same initializer instance.
                    channelInitializer.initChannel(ch);
                }
            });

            // bind().sync() waits for the bind; a failure such as a port already in use is only
            // logged, and start returns normally after the groups shut down.
            ChannelFuture channelFuture = serverBootstrap.bind().sync();
            // Blocks here until the server channel is closed.
            channelFuture.channel().closeFuture().sync();
        }
        catch (Exception ex) {
            PLOG.normal.error(ex.getMessage(), ex);
        }
        finally {
            try {
                bossGroup.shutdownGracefully().sync();
                workerGroup.shutdownGracefully().sync();
            }
            catch (InterruptedException exx) {
            }
        }

    }

    /**
     * 停止服务
     */
    void stop() {
        // The null checks cover stop being called before start has created the groups.
        if (bossGroup != null) {
            try {
                bossGroup.shutdownGracefully().sync();
            }
            catch (InterruptedException exx) {
            }
        }
        if (workerGroup != null) {
            try {
                workerGroup.shutdownGracefully().sync();
            }
            catch (InterruptedException exx) {
            }
        }
    }

}
