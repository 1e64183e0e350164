/*
 * Base for Netty TCP listener setup over raw bytes. Each channel gets an idle-state handler, then
 * the subclass's inbound and outbound handlers, an offline-response handler, and last an
 * InboundByteMessageHandler built from the configured ByteMessageFactory and the subclass's
 * exception handler.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import org.belverex.hccp.platform.common.msg.ByteMessageFactory;

public abstract class ServiceListenerNioTcpChannelInitializer extends ServiceConnectorBase {
    
    private ByteMessageFactory messageFactory;
    
    protected abstract ListenerExceptionHandler getExceptionHandler();
    
    protected abstract ListenerOfflineResponseProvider getOfflineResponseProvider();

    protected abstract void configInboundPipeline(ChannelPipeline pipeline);

    protected abstract void configOutboundPipeline(ChannelPipeline pipeline);

    /**
     * Must be set before channels are initialized, since each initChannel call passes the current
     * factory to a new handler.
     */
    public void setMessageFactory(ByteMessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }

    @Override
    public void initChannel(SocketChannel channel) throws Exception {
        ChannelPipeline pipeline = channel.pipeline();
        
        // Added first and named so it can be found later; the three 3600-second limits fire idle
        // events after an hour with no reads, no writes, or neither.
        channel.pipeline().addLast(
                "idleStateHandler", new IdleStateHandler(60 * 60, 60 * 60, 60 * 60)
        );

        configInboundPipeline(pipeline);
        configOutboundPipeline(pipeline);

        pipeline.addLast(new OfflineResponseHandler(getConnector(), getOfflineResponseProvider()));
        // Added last, so it runs after every handler the subclass added.
        pipeline.addLast(new InboundByteMessageHandler(getMeta(), messageFactory, getExceptionHandler()));
    }

}
