/*
 * Setup hook fixed to Netty's SocketChannel, which may throw any exception.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.socket.SocketChannel;

public interface NioSocketChannelInitializer {

    void initChannel(SocketChannel ch) throws Exception;
}
