/*
 * Template that sets up a socket channel's pipeline in two steps, inbound first and then outbound,
 * both on the same pipeline. Subclasses supply the two steps. initChannel is final, so the order
 * cannot be changed.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

public abstract class NioTcpConnectorChannelInitializer implements NioChannelInitializer<SocketChannel> {

	@Override
	public final void initChannel(SocketChannel channel) throws Exception {
        ChannelPipeline pipeline = channel.pipeline();
        configInboundPipeline(pipeline);
        configOutboundPipeline(pipeline);
	}
	
    protected abstract void configInboundPipeline(ChannelPipeline inboundPipeline);
    
    protected abstract void configOutboundPipeline(ChannelPipeline outboundPipeline);

}
