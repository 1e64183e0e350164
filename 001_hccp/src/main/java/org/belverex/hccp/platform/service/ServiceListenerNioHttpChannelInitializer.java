/*
 * Netty channel setup for an HTTP listener. Each accepted SocketChannel gets an HTTP server codec,
 * an aggregator that joins a request into one full message up to a size limit, and two empty hook
 * points for subclasses. After these come an offline-response handler and, last, the handler that
 * turns requests into messages through the configured HttpMessageFactory. The HTTP version string
 * picks which exception handler and offline-response provider are used.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;

import org.belverex.hccp.platform.common.msg.HttpMessageFactory;

public class ServiceListenerNioHttpChannelInitializer extends ServiceConnectorBase {
    private static final String VERSION_1_0 = "1.0";
    private static final String VERSION_1_1 = "1.1";
    
    /**
     * Created once per initializer and given to the handlers of every channel it sets up.
     */
    private ListenerExceptionHandler defaultExceptionHandler = new Http10ExceptionHandler();
    private ListenerExceptionHandler version11ExceptionHandler = new Http11ExceptionHandler();
    private ListenerOfflineResponseProvider defaultOfflineResponseProvider = new Http10OfflineResponseProvider();
    private ListenerOfflineResponseProvider version11OfflineResponseProvider = new Http11OfflineResponseProvider();
    
    protected ListenerExceptionHandler getExceptionHandler() {
        // Only "1.1", compared ignoring case, selects the 1.1 handler; "1.0", null or any other
        // text such as "2" falls back to the 1.0 handler.
        if (VERSION_1_1.equalsIgnoreCase(this.httpVersion)) {
            return version11ExceptionHandler;
        }
        return defaultExceptionHandler;
    }
    
    protected ListenerOfflineResponseProvider getOfflineResponseProvider() {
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
     * 2 * 512 * 1024 = 1,048,576 bytes; HttpObjectAggregator treats a request whose content
     * exceeds this as too long.
     */
    private int maxRequestDataSize = 2 * 512 * 1024; /* 1M*/
    private String httpVersion = VERSION_1_1;

    private HttpMessageFactory messageFactory;
    
    /**
     * Fields are read on each initChannel call, so changing a setter value affects only channels
     * opened afterwards.
     */
    public void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
    }

    public void setMaxRequestDataSize(int maxRequestDataSize) {
        this.maxRequestDataSize = maxRequestDataSize;
    }

    public void setMessageFactory(HttpMessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }

    @Override
    public void initChannel(SocketChannel channel) throws Exception {
        ChannelPipeline pipeline = channel.pipeline();
        // The codec and aggregator come first, so the handlers after them receive whole aggregated
        // requests rather than fragments.
        pipeline.addLast(new HttpServerCodec());
        pipeline.addLast(new HttpObjectAggregator(maxRequestDataSize));

        configInboundPipeline(pipeline);
        configOutboundPipeline(pipeline);

        pipeline.addLast(new OfflineResponseHandler(getConnector(), getOfflineResponseProvider()));
        // Placed last, after the offline handler, so the message handler sees only what that
        // handler passes on.
        pipeline.addLast(new HttpMessageChannelHandler(getMeta(), messageFactory, getExceptionHandler()));
    }

    
}
