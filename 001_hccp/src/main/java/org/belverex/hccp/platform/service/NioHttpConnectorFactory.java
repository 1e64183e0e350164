/*
 * Builds NioHttpConnector instances from settings held here: createInstance makes a connector and
 * applyConnectorName copies the name and each setting onto it, lets the base class apply its own,
 * then calls initialize. Settings must be in place before creation, because initialize sizes and
 * names the event loop group from them, and later changes here do not reach a connector already
 * built.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.HttpMessageFactory;

class NioHttpConnectorFactory extends AbstractBufferedProcessor<NioHttpConnector> {

    /**
     * Defaults to one I/O thread, replacing the connector's own default of two.
     */
    private int ioThread = 1;
    private String remoteAddress;
    private int remotePort;
    private int connectTimeout = 10;
    private int readTimeout = 30;
    private int writeTimeout = 30;
    private NioTcpConnectorChannelInitializer channelInitializer = null;
    private HttpMessageFactory messageFactory;
    /**
     * Largest aggregated response body in bytes, 1 MiB by default.
     */
    private int maxResponseDataSize = 1024 * 1024;

    public final void setTcpChannelInitializer(final NioTcpConnectorChannelInitializer channelInitializer) {
        this.channelInitializer = channelInitializer;
    }

    public final void setIoThread(final int ioThread) {
        this.ioThread = ioThread;
    }

    public final void setRemoteAddress(final String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public final void setRemotePort(final int remotePort) {
        this.remotePort = remotePort;
    }

    public final void setConnectTimeout(final int timeout) {
        this.connectTimeout = timeout;
    }

    public final void setReadTimeout(final int timeout) {
        this.readTimeout = timeout;
    }

    public final void setWriteTimeout(final int timeout) {
        this.writeTimeout = timeout;
    }

    public final void setMessageFactory(HttpMessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }

    public final void setMaxResponseDataSize(final int sizeInBytes) {
        this.maxResponseDataSize = sizeInBytes;
    }

    @Override
    public final Class<?> getObjectType() {
        return NioHttpConnector.class;
    }

    @Override
    protected final NioHttpConnector createInstance() throws Exception {
        NioHttpConnector connector = new NioHttpConnector();
        this.applyConnectorName(connector);
        return connector;
    }

    @Override
    final void applyConnectorName(NioHttpConnector connector) {
        connector.setName(this.getConnectorName());
        connector.setIoThread(this.ioThread);
        connector.setRemoteAddress(this.remoteAddress);
        connector.setRemotePort(this.remotePort);
        connector.setConnectTimeout(this.connectTimeout);
        connector.setReadTimeout(this.readTimeout);
        connector.setWriteTimeout(this.writeTimeout);
        connector.setChannelInitializer(channelInitializer);
        connector.setMessageFactory(this.messageFactory);
        connector.setMaxResponseDataSize(this.maxResponseDataSize);
        super.applyConnectorName(connector);
        // Runs last, so the event loop group is sized and named from the values just copied.
        connector.initialize();
    }
}
