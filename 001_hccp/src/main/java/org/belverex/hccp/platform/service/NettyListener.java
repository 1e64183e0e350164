/*
 * Runs a Netty TCP server that frames platform messages and hands them through a fixed handler
 * pipeline. The constructor stores the bind settings, creates the decoder, encoder and
 * PlatformMessageHandler2 instances shared by every connection, and derives a display name. start
 * builds the event loop groups, preferring epoll when the native transport is available. It binds
 * and then blocks its caller until the server channel closes. stop shuts down the same groups and
 * checks for null, so it may run before start.
 */
package org.belverex.hccp.platform.service;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ServerChannel;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;

class NettyListener {
  private static String CODE_ZERO = "0";
  private static String CODE_MINUS_ONE = "-1";
  private static String CODE_MINUS_TWO = "-2";
  private static String CODE_MINUS_THREE = "-3";
  private static String CODE_MINUS_FOUR = "-4";

  private String address = null;
  private int port = 0;
  private int bossThreadCount;
  private int workerThreadCount;
  private EventLoopGroup bossGroup = null;
  private EventLoopGroup workerGroup = null;
  private String name = null;
  private AbstractService service;
  /**
   * One PlatformMessageDecoder instance, added to the pipeline of every accepted channel.
   */
  private PlatformMessageDecoder encoder = null;
  /**
   * One PlatformMessageEncoder instance, likewise added to every channel's pipeline.
   */
  private PlatformMessageEncoder protocolHandler = null;
  /**
   * Settings object handed to each channel's PlatformMessageHandler.
   */
  private RunFlag serviceContext = null;
  private PlatformMessageHandler2 platformMessageHandler = null;

  NettyListener(String address, int port, int bossThreadCount, int workerThreadCount,
                AbstractService service0, RunFlag serviceContext0) {
    this.address = address;
    this.port = port;
    this.bossThreadCount = bossThreadCount;
    this.workerThreadCount = workerThreadCount;
    this.serviceContext = serviceContext0;
    this.encoder = new PlatformMessageDecoder();
    this.protocolHandler = new PlatformMessageEncoder();
    this.platformMessageHandler = new PlatformMessageHandler2(service0);

    var stringBuilder = new StringBuilder();
    stringBuilder.append("pm-nio-tcp-listener");
    if (StringUtils.trimToNull(address) != null) {
      stringBuilder.append('-').append(address);
    } else {
      stringBuilder.append('-').append("0.0.0.0");
    }
    stringBuilder.append('-').append(port);
    this.name = stringBuilder.toString();
  }

  final String getName() {
    return this.name;
  }

  final void start() {
    Class<? extends ServerChannel> channelClass;
    if (Epoll.isAvailable()) {
      // Thread names carry the port, for example PML-NB-9000- for acceptor threads and
      // PML-NW-9000- for I/O threads.
      this.bossGroup = new EpollEventLoopGroup(this.bossThreadCount,
              new ThreadCreator().setThreadNamePrefix(String.format("PML-NB-%d-", this.port)));
      this.workerGroup = new EpollEventLoopGroup(this.workerThreadCount,
              new ThreadCreator().setThreadNamePrefix(String.format("PML-NW-%d-", this.port)));
      channelClass = EpollServerSocketChannel.class;
    } else {
      this.bossGroup = new NioEventLoopGroup(this.bossThreadCount,
              new ThreadCreator().setThreadNamePrefix(String.format("PML-NB-%d-", this.port)));
      this.workerGroup = new NioEventLoopGroup(this.workerThreadCount,
              new ThreadCreator().setThreadNamePrefix(String.format("PML-NW-%d-", this.port)));
      channelClass = NioServerSocketChannel.class;
    }
    try {
      var bootstrap = new ServerBootstrap();
      bootstrap.group(bossGroup, workerGroup);
      bootstrap.channel(channelClass);
      // A null address binds every local interface on the port.
      if (this.address != null) {
        bootstrap.localAddress(new InetSocketAddress(this.address, this.port));
      } else {
        bootstrap.localAddress(new InetSocketAddress(this.port));
      }
      bootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
        @Override
        protected void initChannel(SocketChannel channel) throws Exception {
          var pipeline = channel.pipeline();
          // Closes the channel, through PlatformMessageHandler2, after 3600 seconds without a
          // read, without a write, or without either.
          pipeline.addLast("idleStateHandler", new IdleStateHandler(3600, 3600, 3600));
          // A frame may be at most 1M, the HTTP listeners' request size.
          pipeline.addLast(new LengthFieldBasedFrameDecoder(2 * 512 * 1024, 0, 4, 0, 4));
          // Each outgoing frame gets a 4-byte length prefix that excludes itself, matching the
          // decoder above, which reads a 4-byte length at offset 0 and strips it; a 10-byte body
          // travels as 14 bytes.
          pipeline.addLast(new LengthFieldPrepender(4, 0, false));
          // Inbound events visit handlers in the order they are added, so framing runs before the
          // codec instances and both platform handlers.
          pipeline.addLast(encoder);
          pipeline.addLast(protocolHandler);
          // Unlike the shared instances, a new PlatformMessageHandler is made for each channel.
          pipeline.addLast(new PlatformMessageHandler(serviceContext));
          pipeline.addLast(platformMessageHandler);
        }
      });

      // If the port cannot be bound, the first sync throws and the error is logged; otherwise the
      // second sync holds this thread until the server channel closes.
      var serverChannelFuture = bootstrap.bind().sync();
      serverChannelFuture.channel().closeFuture().sync();
    } catch (Exception error) {
      PLOG.normal.error(error.getMessage(), error);
    } finally {
      // Runs after a normal close and after a bind failure, so the event loop groups are shut down
      // on both paths.
      try {
        bossGroup.shutdownGracefully().sync();
        workerGroup.shutdownGracefully().sync();
      } catch (InterruptedException ignored) {
      }
    }
  }

  final void stop() {
    // The null checks let stop run before start has created the groups.
    if (bossGroup != null) {
      try {
        bossGroup.shutdownGracefully().sync();
      } catch (InterruptedException ignored) {
      }
    }
    if (workerGroup != null) {
      try {
        workerGroup.shutdownGracefully().sync();
      } catch (InterruptedException ignored) {
      }
    }
  }

  NettyListener() {}
}
