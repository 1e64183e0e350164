/*
 * Runs a Netty TCP server whose connections carry messages framed by a 4-byte length prefix. Each
 * frame passes through a status handler bound to the run flag, a decoder and an encoder built on
 * the message factory, and a ServiceRequestHandler for the service. The constructor builds the
 * codec instances and the listener name. start() picks epoll or NIO event loops, binds, blocks the
 * calling thread until the server channel closes, and then shuts both loop groups down. stop()
 * shuts the groups down from another thread, which closes the server channel and lets start()
 * return.
 */
package org.belverex.hccp.platform.service;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.ServerSocketChannel;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;

import java.net.InetSocketAddress;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.msg.ByteMessageFactory;

class NettyTcpListener {

	private String address = null;

	private int port = 0;

	private int bossThreadCount = 1;

	private int workerThreadCount = 1;

	private EventLoopGroup bossGroup = null;

	private EventLoopGroup workerGroup = null;

	private String name = null;

	private AbstractService service;

	private ByteMessageFactory messageFactory;

	/**
	 * One decoder instance, and likewise one encoder below, is added to the pipeline of every
	 * accepted connection.
	 */
	private MessageDecoder2 messageHandler = null;

	private MessageEncoder dispatcher = null;

	/**
	 * Handed to the status handler of each new connection.
	 */
	private RunFlag pipelineConfig = null;

	NettyTcpListener() {
	}

	NettyTcpListener(String address, int port, int bossThreadCount, int workerThreadCount, AbstractService service,
			ByteMessageFactory messageFactory, RunFlag runFlag) {
		this.address = address;
		this.port = port;
		this.bossThreadCount = bossThreadCount;
		this.workerThreadCount = workerThreadCount;
		this.service = service;
		this.pipelineConfig = runFlag;
		this.messageHandler = new MessageDecoder2();
		this.dispatcher = new MessageEncoder();
		dispatcher.setMessageFactory(messageFactory);
		this.messageHandler.setMessageFactory(messageFactory);
		// 这里要构建listener的名称
		StringBuilder sb = new StringBuilder();
		sb.append("default-nio-tcp-listener");
		if (StringUtils.trimToNull(address) != null) {
			sb.append('-').append(address);
		} else {
			sb.append('-').append("0.0.0.0");
		}
		sb.append('-').append(port);
		this.name = sb.toString();
	}

	final String getName() {
		return this.name;
	}

	final void start() {
		Class<? extends ServerSocketChannel> channelClass = null;
		// Native epoll is used when the platform supports it; otherwise the JDK NIO transport runs
		// with the same thread counts and name prefixes.
		if (Epoll.isAvailable()) {
			bossGroup = new EpollEventLoopGroup(this.bossThreadCount,
					new ThreadCreator().setThreadNamePrefix(String.format("SRL-NB-%d-", this.port)));
			workerGroup = new EpollEventLoopGroup(this.workerThreadCount,
					new ThreadCreator().setThreadNamePrefix(String.format("SRL-NW-%d-", this.port)));
			channelClass = EpollServerSocketChannel.class;
		} else {
			bossGroup = new NioEventLoopGroup(this.bossThreadCount,
					new ThreadCreator().setThreadNamePrefix(String.format("SRL-NB-%d-", this.port)));
			workerGroup = new NioEventLoopGroup(this.workerThreadCount,
					new ThreadCreator().setThreadNamePrefix(String.format("SRL-NW-%d-", this.port)));
			channelClass = NioServerSocketChannel.class;
		}
		try {
			ServerBootstrap bootstrap = new ServerBootstrap();
			bootstrap.group(bossGroup, workerGroup);
			bootstrap.channel(channelClass);
			// A null address binds the wildcard address on the given port, accepting connections
			// on all local interfaces.
			if (this.address != null) {
				bootstrap.localAddress(new InetSocketAddress(this.address, this.port));
			} else {
				bootstrap.localAddress(new InetSocketAddress(this.port));
			}
			bootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
				@Override
				protected void initChannel(SocketChannel ch) throws Exception {
					ChannelPipeline pipeline = ch.pipeline();
					//配置一个4字节长度字段的拆包器（一帧至多1M），出站时附加4字节的长度字段
					pipeline.addLast(new LengthFieldBasedFrameDecoder(2 * 512 * 1024, 0, 4, 0, 4));
					// The outbound prefix counts only the body, which matches the decoder's zero
					// length adjustment.
					pipeline.addLast(new LengthFieldPrepender(4, 0, false));
					pipeline.addLast(new ListenerStatusHandler(pipelineConfig));
					// 添加 解码、编码及请求处理器
					pipeline.addLast(messageHandler);
					pipeline.addLast(dispatcher);
					// This is the last inbound handler; its writes pass back through the encoder
					// and then the length prepender.
					pipeline.addLast(new ServiceRequestHandler(service));
				}
			});
			// A bind failure, such as a port already in use, is caught below and logged, and the
			// finally block still shuts both groups down.
			ChannelFuture future = bootstrap.bind().sync();
			future.channel().closeFuture().sync();
		} catch (Exception ex) {
			PLOG.normal.error(ex.getMessage(), ex);
		} finally {
			// Interrupts are swallowed and the wait retried, so start() does not return until each
			// group has terminated.
			while (true) {
				try {
					bossGroup.shutdownGracefully().sync();
					break;
				} catch (InterruptedException e) {
				}
			}
			while (true) {
				try {
					workerGroup.shutdownGracefully().sync();
					break;
				} catch (InterruptedException e) {
				}
			}
		}
	}

	final void stop() {
		// The null checks let stop() run before start() has created the groups.
		if (bossGroup != null) {
			while (true) {
				try {
					bossGroup.shutdownGracefully().sync();
					break;
				} catch (InterruptedException e) {
				}
			}
		}
		if (workerGroup != null) {
			while (true) {
				try {
					workerGroup.shutdownGracefully().sync();
					break;
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
