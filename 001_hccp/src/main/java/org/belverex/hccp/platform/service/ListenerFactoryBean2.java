/*
 * Spring factory bean that builds a ServerListener backed by a NettyServerRunner from injected
 * properties. createInstance rejects a missing channel initializer, clamps both thread counts into
 * range and hands everything to the inner ListenerBuilder, which wires a ServiceConnectorBase
 * initializer to the autowired service and the listener's settings, creates the runner and copies
 * the naming and address fields onto the listener.
 */
package org.belverex.hccp.platform.service;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PLOG;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * NIO Socket Listener Factory Bean
 */
class ListenerFactoryBean2 extends AbstractFactoryBean<ListeningServiceBase> {

    /**
     * Max Listening Threads
     */
    private static final int MAX_LISTENING_THREADS = 16;

    /**
     * Max IO Threads
     */
    private static final int MAX_IO_THREADS = 256;

    private NioSocketChannelInitializer channelInitializer = null;
    private String listenerId = null;
    private String listenerName = null;
    private String listeningAddress = null;
    private int listeningPort = 0;
    /**
     * Both counts default to 1 when their setters are never called, and are clamped in
     * createInstance before use.
     */
    private int listeningThreadCount = 1;
    private int ioThreadCount = 1;

    @Autowired
    AbstractService service;

    /**
     * Constructor
     */
    ListenerFactoryBean2() {}

    public void setChannelInitializer(NioSocketChannelInitializer channelInitializer) {
        this.channelInitializer = channelInitializer;
    }

    public void setListenerId(String listenerId) {
        this.listenerId = listenerId;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    public void setListeningAddress(String listeningAddress) {
        this.listeningAddress = listeningAddress;
    }

    public void setListeningPort(int listeningPort) {
        this.listeningPort = listeningPort;
    }

    public void setListeningThreadCount(int listeningThreadCount) {
        this.listeningThreadCount = listeningThreadCount;
    }

    public void setIoThreadCount(int ioThreadCount) {
        this.ioThreadCount = ioThreadCount;
    }

    @Override
    public Class<?> getObjectType() {
        return ListeningServiceBase.class;
    }

    /**
     * Create the listener instance
     */
    @Override
    protected ListeningServiceBase createInstance() throws Exception {
        // Checked before anything else, so no listener is created when the initializer is missing;
        // an error is logged and ServiceException thrown.
        if (channelInitializer == null) {
            PLOG.normal.error("Must specify ChannelInitializer");
            throw new ServiceException("\u5fc5\u987b\u6307\u5b9aChannelInitializer");
        }

        // 设置线程数
        if (listeningThreadCount <= 0) {
            // Counts are clamped to 1..16 listening threads and 1..256 IO threads, e.g. 0 becomes
            // 1, 40 listening threads become 16 and 300 IO threads become 256; the clamped values
            // are written back to the fields.
            listeningThreadCount = 1;
        }
        if (listeningThreadCount > MAX_LISTENING_THREADS) {
            listeningThreadCount = MAX_LISTENING_THREADS;
        }

        if (ioThreadCount <= 0) {
            ioThreadCount = 1;
        }
        if (ioThreadCount > MAX_IO_THREADS) {
            ioThreadCount = MAX_IO_THREADS;
        }

        return new ListenerBuilder().build(channelInitializer, listenerId, listenerName, listeningAddress,
                listeningPort, listeningThreadCount, ioThreadCount);
    }

    /**
     * 监听服务生成器
     */
    final class ListenerBuilder {

        /**
         * Gives the builder the enclosing factory's autowired service.
         */
        private ListenerFactoryBean2 owner = ListenerFactoryBean2.this;

        private ListenerBuilder () {}

        ListeningServiceBase build(NioSocketChannelInitializer channelInitializer, String listenerId, String
                 listenerName, String listeningAddress, int listeningPort, int listeningThreadCount, int ioThreadCount)  {
            ServerListener listener = new ServerListener();

            // Only a ServiceConnectorBase initializer receives the service and the listener's
            // settings, before the runner is created; other initializers are used as they are.
            if (channelInitializer instanceof ServiceConnectorBase) {
                ServiceConnectorBase serviceConnectorBase = (ServiceConnectorBase) channelInitializer;
                serviceConnectorBase.setMeta(owner.service);
                serviceConnectorBase.setConnector(listener.getSettings());
            }

            // 创建IO服务
            NettyServerRunner serverRunner = new NettyServerRunner(channelInitializer, listeningAddress, listeningPort, listeningThreadCount,
                    ioThreadCount);
            listener.setServer(serverRunner);

            // 设置IO服务基础属性
            listener.setName(listenerId);
            // listenerId becomes the listener name and listenerName its version.
            listener.setVersion(listenerName);
            listener.setListeningAddress(listeningAddress);
            listener.setListeningPort(String.valueOf(listeningPort));
            StringBuilder sb = new StringBuilder();
            sb.append("service-listener-nio-socket-");
            if (StringUtils.trimToNull(listeningAddress) != null) {
                sb.append(listeningAddress);
            }
            else {
                sb.append("0.0.0.0");
            }

            sb.append('-').append(listeningPort);
            listener.setDescription(sb.toString());

            return listener;
        }
    }
}
