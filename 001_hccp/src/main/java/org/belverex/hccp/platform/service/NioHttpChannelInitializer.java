/*
 * Netty channel initializer for NioHttpWorkHandler connections: as each channel opens, it passes
 * the channel and the context of the request that opened it to the connector's configurePipeline.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

final class NioHttpChannelInitializer extends ChannelInitializer<SocketChannel> {

    private NioHttpWorkHandler owner;
    private ConnectorContextImpl connectorCtx;

    NioHttpChannelInitializer(NioHttpWorkHandler owner, ConnectorContextImpl connectorCtx) {
        this.owner = owner;
        this.connectorCtx = connectorCtx;
    }

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
        this.owner.connector.configurePipeline(ch, this.connectorCtx);
	}

}
