/*
 * Base for Netty TCP listener setup that produces platform messages. Each channel gets a named
 * idle-state handler, then the subclass's inbound and outbound handlers and an offline-response
 * handler. Last comes a PlatformMessageChannelHandler that uses the configured
 * PlatformMessageConverter and the subclass's exception handler.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import org.belverex.hccp.platform.common.msg.PlatformMessageConverter;

public abstract class ServiceListenerNioTcpChannelInitializerForPlatformMessage extends ServiceConnectorBase {
    
    private PlatformMessageConverter messageConverter;
    
    protected abstract ListenerExceptionHandler getExceptionHandler();
    
    protected abstract ListenerOfflineResponseProvider getOfflineResponseProvider();
    
    protected abstract void configInboundPipeline(ChannelPipeline pipeline);
    
    protected abstract void configOutboundPipeline(ChannelPipeline pipeline);
    
    /**
     * Read on every initChannel call, so it must be set before connections arrive.
     */
    public void setMessageConverter(PlatformMessageConverter messageConverter) {
        this.messageConverter = messageConverter;
    }

    @Override
    public void initChannel(SocketChannel channel) throws Exception {
        ChannelPipeline pipeline = channel.pipeline();        
        // Named handler placed first; with all three limits at 60 * 60 seconds, idle events fire
        // after one hour without reads, writes, or either.
        channel.pipeline().addLast(
                "idleStateHandler", new IdleStateHandler(60 * 60, 60 * 60, 60 * 60)
        );
        
        configInboundPipeline(pipeline);
        configOutboundPipeline(pipeline);
        
        pipeline.addLast(new OfflineResponseHandler(getConnector(), getOfflineResponseProvider()));
        // Added at the tail, after the subclass hooks and the offline-response handler.
        pipeline.addLast(new PlatformMessageChannelHandler(getMeta(), messageConverter, getExceptionHandler()));
    }

}
