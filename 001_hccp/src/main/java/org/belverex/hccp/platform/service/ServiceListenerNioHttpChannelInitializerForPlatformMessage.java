/*
 * Netty channel setup for an HTTP listener that builds platform messages. Each accepted
 * SocketChannel gets an HTTP server codec, a size-limited request aggregator, two empty subclass
 * hooks and an offline-response handler. Last comes a HttpPlatformMessageChannelHandler driven by
 * the configured HttpMessageFactoryWithPlatformMessage. The configured HTTP version decides which
 * exception handler and offline-response provider those handlers get.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;

import org.belverex.hccp.platform.common.msg.HttpMessageFactoryWithPlatformMessage;

public class ServiceListenerNioHttpChannelInitializerForPlatformMessage extends ServiceConnectorBase {
    private static final String VERSION_1_0 = "1.0";
    private static final String VERSION_1_1 = "1.1";
    
    /**
     * Built once per initializer; the same handler objects are given to the handlers of every
     * channel.
     */
    private ListenerExceptionHandler defaultExceptionHandler = new Http10ExceptionHandler();
    private ListenerExceptionHandler version11ExceptionHandler = new Http11ExceptionHandler();
    private ListenerOfflineResponseProvider defaultOfflineResponseProvider = new Http10OfflineResponseProvider();
    private ListenerOfflineResponseProvider version11OfflineResponseProvider = new Http11OfflineResponseProvider();

    protected ListenerExceptionHandler getExceptionHandler() {
        // A case-insensitive match on "1.1" picks the 1.1 variant; everything else, including
        // "1.0" and null, gets the 1.0 one.
        if (VERSION_1_1.equalsIgnoreCase(this.httpVersion)) {
            return version11ExceptionHandler;
        }
        return defaultExceptionHandler;
    }
    
    protected ListenerOfflineResponseProvider getOfflineResponseProvider() {
        // Uses the same version rule as getExceptionHandler, so both choices always agree for a
        // given httpVersion.
        if (VERSION_1_1.equalsIgnoreCase(this.httpVersion)) {
            return version11OfflineResponseProvider;
        }
        return defaultOfflineResponseProvider;
    }

    protected void configInboundPipeline(ChannelPipeline pipeline) {
        
    }

    protected void configOutboundPipeline(ChannelPipeline pipeline) {
        
    }


    /**
     * 2 * 512 * 1024 = 1,048,576 bytes, the largest request content the aggregator will join into
     * one message.
     */
    private int maxRequestDataSize = 2 * 512 * 1024; /* 1M*/
    private String httpVersion = VERSION_1_1;

    private HttpMessageFactoryWithPlatformMessage messageFactory;
    
    /**
     * Values are read when each channel is initialized, so they must be set before the listener
     * accepts connections to take effect for them.
     */
    public void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
    }

    public void setMaxRequestDataSize(int maxRequestDataSize) {
        this.maxRequestDataSize = maxRequestDataSize;
    }

    public void setMessageFactory(HttpMessageFactoryWithPlatformMessage messageFactory) {
        this.messageFactory = messageFactory;
    }

    @Override
    public void initChannel(SocketChannel channel) throws Exception {
        ChannelPipeline pipeline = channel.pipeline();
        // Decoding and aggregation must precede the hooks and handlers, which therefore work on
        // complete requests.
        pipeline.addLast(new HttpServerCodec());
        pipeline.addLast(new HttpObjectAggregator(maxRequestDataSize));

        configInboundPipeline(pipeline);
        configOutboundPipeline(pipeline);

        pipeline.addLast(new OfflineResponseHandler(getConnector(), getOfflineResponseProvider()));
        // The platform message handler is added last, behind the offline-response handler.
        pipeline.addLast(new HttpPlatformMessageChannelHandler(getMeta(), messageFactory, getExceptionHandler()));
    }

}
