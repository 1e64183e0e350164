/*
 * Base for Netty TCP channel setup on the connector side. Each new SocketChannel first gets the
 * handlers the subclass adds in configPipeline, then a bytes-to-message decoder and a
 * message-to-bytes encoder at the tail. The one converter given to setMessageConverter is handed
 * to both of these handlers, and both are created once per initializer and added to every channel
 * it sets up.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

import org.belverex.hccp.platform.common.msg.BytesToPlatformMessageConverter;
import org.belverex.hccp.platform.common.msg.PlatformMessageConverter;
import org.belverex.hccp.platform.common.msg.PlatformMessageToBytesConverter;

public abstract class ServiceConnectorNioTcpChannelInitializer implements NioChannelInitializer<SocketChannel> {
    
    private PlatformMessageConverter messageConverter;

    /**
     * One instance per initializer, added to the pipeline of every channel this initializer sets
     * up.
     */
    private BytesToPlatformMessageConverter bytesToMessageConverter =
            new BytesToPlatformMessageConverter();
    
    private PlatformMessageToBytesConverter messageToBytesConverter =
            new PlatformMessageToBytesConverter();

    /**
     * Must be called before channels are initialized, because both converter handlers are already
     * in place and only receive the converter through this call.
     */
    public final void setMessageConverter(PlatformMessageConverter messageConverter){
        messageToBytesConverter.setMessageConverter(messageConverter);
        bytesToMessageConverter.setMessageConverter(messageConverter);
    }

    protected abstract void configPipeline(ChannelPipeline pipeline);
    
    @Override
    public final void initChannel(SocketChannel channel) throws Exception {
        ChannelPipeline pipeline = channel.pipeline();
        
        // Subclass handlers go in first, so the two converters added next always sit at the end of
        // the pipeline.
        configPipeline(pipeline);
        pipeline.addLast(bytesToMessageConverter);
        pipeline.addLast(messageToBytesConverter);
    }
}
