/*
 * Runs a loopback command endpoint over the container's managed service instances.
 * addServiceInstance registers instances, and startInstances brings them online and then blocks
 * until the server channel closes. Each connection sends length-prefixed UTF-8 text, and
 * CommandChannelHandler handles it under the shared lock. The handler either runs
 * shutdownContainer or passes the text to handleCommand, which lists services or toggles one
 * listener. Replies are protobuf bytes behind a four-byte prefix, and the channel closes after
 * each reply.
 */
package org.belverex.hccp.platform.service;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.management.common.ManagedServiceAgent;
import org.belverex.hccp.management.common.ManagedServiceAgentFactory;
import org.belverex.hccp.management.common.ServiceInstanceMeta;
import org.belverex.hccp.management.common.ServiceListenerMeta;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.ThreadCreator;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.CommandResult;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.ServiceInstance;
import org.belverex.hccp.platform.common.protos.LMIServiceContainerProtos.ServiceListener;

/**
 * 本地管理命令服务，只监听 127.0.0.1。
 */
final class ServiceContainerServer {

    /**
     * Code carried by every failed CommandResult built in this class, whether the cause is a bad
     * command, an undrained shutdown or a caught exception.
     */
    private final static String ERROR_CODE = "LMI_ERROR";
    /**
     * Prefix that wrapCommand puts before a serialized ServiceContainer listing; only listServices
     * uses it, so a client can tell a listing from a CommandResult by the first four bytes.
     */
    private final static byte[] PREFIX_SERVICE = new byte[] { -127, -127, -127, -127 };
    private final static byte[] PREFIX_COMMAND = new byte[] { -126, -126, -126, -126 };

    /**
     * Registrars keyed by AbstractService instance key; handleCommand looks up the id typed in an
     * online/offline command directly here, so that id must equal the instance key.
     */
    private Map<String, ManagedServiceRegistrar> instances;
    private ManagedServiceAgentFactory agentFactory;
    private String containerName;
    private int port;
    private int shutdownRetries;
    /**
     * Started only after shutdownContainer reports success, once the reply has been queued.
     */
    private Startable shutdownHandler;

    /**
     * Held for the handling of each command frame, so commands from different connections run one
     * at a time, including a shutdown that can wait about a minute.
     */
    final ReentrantLock lock = new ReentrantLock();

    private EventLoopGroup bossGroup = null;
    private EventLoopGroup workerGroup = null;

    ServiceContainerServer() {
        // With 0 the operating system picks a free port at bind time; thread names then carry 0,
        // not the chosen port.
        this.port = 0;    // 随机端口
        // Number of one-second waits in shutdownContainer; 60 gives 61 checks and about 61 seconds
        // of sleeping before giving up.
        this.shutdownRetries = 60;
        this.instances = new HashMap<>();
        // Read once from the JVM runtime MXBean name, whose format depends on the JVM.
        this.containerName = queryRuntimeName();
    }

    final void setAgentFactory(ManagedServiceAgentFactory factory) {
        this.agentFactory = factory;
    }

    final void setPort(int port) {
        this.port = port;
    }

    final ManagedServiceRegistrar addServiceInstance(AbstractService meta) {
        // Throws NullPointerException if setAgentFactory was never called; each call asks the
        // factory for an agent.
        ManagedServiceAgent agent = this.agentFactory.createAgent();
        ManagedServiceRegistrar registrar = ManagedServiceRegistrar.create(getContainerName(), meta, agent);
        // A repeated instance key replaces the earlier registrar, which then drops out of shutdown
        // and listing.
        this.instances.put(meta.getInstanceKey(), registrar);
        return registrar;
    }

    final String getContainerName() {
        return this.containerName;
    }

    final void startInstances() {
        for (ManagedServiceRegistrar m : instances.values()) {
            m.goOnline();
        }
        // Blocks the calling thread until the command server channel closes or fails to start.
        startServers();
    }

    private final void startServers() {
        // One thread each for accepting and for I/O, so all command handling runs on a single
        // worker thread.
        bossGroup = new NioEventLoopGroup(1,
                new ThreadCreator().setThreadNamePrefix(String.format("SCAS-B-%d-", port)));
        workerGroup = new NioEventLoopGroup(1,
                new ThreadCreator().setThreadNamePrefix(String.format("SCAS-W-%d-", port)));
        try {
            ServerBootstrap b = new ServerBootstrap();
            b.group(bossGroup, workerGroup);
            b.channel(NioServerSocketChannel.class);
            // Bound to the IPv4 loopback address only, so connections can come only from the same
            // host.
            b.localAddress(new InetSocketAddress("127.0.0.1", port));
            b.childHandler(new ServerChannelInitializer(this));
            // sync() rethrows a bind failure such as a port already in use; closeFuture().sync()
            // then keeps this method waiting for the server channel's whole life.
            ChannelFuture f = b.bind().sync();
            f.channel().closeFuture().sync();
        } catch (Exception e) {
            PLOG.management.error(e.getMessage(), e);
        } finally {
            workerGroup.shutdownGracefully();
            // Interrupts during the wait are swallowed and the wait is retried, so this thread
            // leaves only once the boss group has terminated.
            while (true) {
                try {
                    bossGroup.shutdownGracefully().sync();
                    break;
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    private final class ServerChannelInitializer extends ChannelInitializer<SocketChannel> {

        final ServiceContainerServer serverContainer;

        ServerChannelInitializer(ServiceContainerServer serverContainer) {
            this.serverContainer = serverContainer;
        }

        @Override
        protected void initChannel(SocketChannel ch) throws Exception {
            ChannelPipeline p = ch.pipeline();
            // Reads a 4-byte big-endian length at offset 0 and strips it, handing on only the
            // payload; a frame over 1024 bytes, header included, fails decoding and ends in
            // exceptionCaught.
            p.addLast(new LengthFieldBasedFrameDecoder(1024, 0, 4, 0, 4));
            // Prepends a 4-byte length covering prefix and body to each reply; for example, a
            // 4-byte prefix plus a 20-byte result goes out with length 24.
            p.addLast(new LengthFieldPrepender(4));
            p.addLast(new CommandChannelHandler(this));
        }

        /**
         * Handles one text command per frame under the server lock and closes the channel after
         * each reply.
         */
        private final class CommandChannelHandler extends ChannelInboundHandlerAdapter {

            private ServerChannelInitializer owner;

            CommandChannelHandler(ServerChannelInitializer owner) {
                this.owner = owner;
            }

            @Override
            public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                if (msg instanceof ByteBuf) {
                    try {
                        owner.serverContainer.lock.lock();
                        ByteBuf buf = (ByteBuf) msg;
                        String command = buf.toString(Charset.forName("UTF-8"));
                        // Matches case-insensitively after trimming whitespace and control
                        // characters, so shutdown in capitals or followed by a newline also
                        // matches.
                        if ("shutdown".equalsIgnoreCase(StringUtils.trimToEmpty(command))) {
                            PLOG.management.info("Received Shutdown Command");
                            try {
                                CommandResult result = owner.serverContainer.shutdownContainer();
                                // A failed reply write is only logged, so a client disconnect
                                // cannot stop a shutdown that has already drained.
                                try {
                                    ctx.writeAndFlush(owner.serverContainer.wrapResponse(result.toByteArray()))
                                       .addListener(ChannelFutureListener.CLOSE);
                                } catch (Throwable tx) {
                                    // 客户端的问题，问题忽略，不影响Shutdown
                                    PLOG.management.warn("return Shutdown command result to cli error. Shutdown proceed.", tx);
                                }
                                // On failure the listeners stay offline, because nothing brings
                                // them back after shutdownContainer took them down.
                                if (result.getSuccess()) {
                                    owner.serverContainer.getShutdownHandler().start();
                                } else {
                                    PLOG.management.info("Received Shutdown aborted");
                                }
                            } catch (Throwable t) {
                                PLOG.management.info("Received Shutdown aborted");
                                ctx.writeAndFlush(owner.serverContainer.wrapResponse(owner.serverContainer.buildResult(false, ERROR_CODE, "Shutdown Container failed:" + t.getMessage())))
                                        .addListener(ChannelFutureListener.CLOSE);
                            }
                        } else {
                            // handleCommand catches its own errors and returns a wrapped error
                            // reply rather than throwing.
                            ctx.writeAndFlush(owner.serverContainer.handleCommand(command))
                                    .addListener(ChannelFutureListener.CLOSE);
                        }
                    } catch (Throwable t) {
                        PLOG.management.warn("LMI Error {}, will close connection.", t.getMessage());
                        PLOG.management.warn(t);
                        // The exception's class name stands in for a null message, since generated
                        // protobuf setters reject null strings.
                        ctx.writeAndFlush(owner.serverContainer.wrapResponse(owner.serverContainer.buildResult(false, ERROR_CODE, StringUtils.defaultString(t.getMessage(), t.getClass().getName()))))
                                .addListener(ChannelFutureListener.CLOSE);
                        ctx.channel().close();
                    } finally {
                        try {
                            // The frame is consumed here and not passed on, so it is released
                            // here; a failed release is ignored so the unlock below still runs.
                            ReferenceCountUtil.release(msg);
                        } catch (Throwable ignore) {
                            // ignore
                        }
                        owner.serverContainer.lock.unlock();
                    }

                } else {
                    super.channelRead(ctx, msg);
                }
            }

            /**
             * Decoder errors such as an oversized frame arrive here; the channel is closed without
             * any reply.
             */
            @Override
            public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                PLOG.management.warn("LMI Error {}, will close connection.", cause.getMessage());
                PLOG.management.warn(cause);
                ctx.channel().close();
            }
        }
    }

    /**
     * Takes every listener offline, then checks once a second until no registrar has a running
     * transaction or the retries run out; once drained, every instance goes offline. It never
     * throws: an interrupted sleep or any other failure becomes a failed result.
     */
    final CommandResult shutdownContainer() {
        int retries = shutdownRetries;
        boolean useAll = false;
        try {
            Collection<ManagedServiceRegistrar> values = instances.values();
            // Listener全线下线
            for (ManagedServiceRegistrar m : values) {
                // Done once before any waiting; nothing in this method brings a listener back
                // online, even when the drain fails.
                m.putAllListenerOffline();
            }

            while (true) {
                // 每秒检查一次，达到最大重试次数后结束。
                if (retries < 0) {
                    break;
                }
                // 检查是否所有Listener上都没有在处理的交易。
                boolean stopped = true;
                for (ManagedServiceRegistrar m : values) {
                    if (m.countRunningTransaction() > 0) {
                        stopped = false;
                    }
                }
                if (stopped) {
                    useAll = true;
                    break;
                }

                Thread.sleep(1000L);
                retries--;
            }

            if (useAll) {
                // 实例下线：撤销租约，状态随之消失
                for (ManagedServiceRegistrar m : values) {
                    m.getAgent().offline();
                }
                CommandResult.Builder builder = CommandResult.newBuilder();
                builder.setSuccess(true);
                builder.setCode("");
                builder.setMessage("命令执行成功");
                return builder.build();
            } else {
                CommandResult.Builder builder = CommandResult.newBuilder();
                builder.setSuccess(false);
                builder.setCode(ERROR_CODE);
                builder.setMessage("还有正在处理的交易，请等待所有交易都处理完成后重试。");
                return builder.build();
            }
        } catch (Throwable t) {
            CommandResult.Builder builder = CommandResult.newBuilder();
            builder.setSuccess(false);
            builder.setCode(ERROR_CODE);
            builder.setMessage("Shutdown failed:" + t.getMessage());
            return builder.build();
        }
    }

    /**
     * 回送返回的响应。
     *
     * @param response 响应消息体
     * @return 包装后响应
     */
    private final ByteBuf wrapResponse(byte[] response) {
        // Unpooled.wrappedBuffer does not copy, so the shared prefix array backs every reply
        // buffer.
        return Unpooled.wrappedBuffer(PREFIX_COMMAND, response);
    }

    private final ByteBuf wrapCommand(byte[] command) {
        return Unpooled.wrappedBuffer(PREFIX_SERVICE, command);
    }

    /**
     * The serialized bytes are meant for wrapResponse; code and message must be non-null because
     * generated protobuf setters throw on null.
     */
    final byte[] buildResult(boolean success, String code, String message) {
        CommandResult.Builder builder = CommandResult.newBuilder();
        builder.setSuccess(success);
        builder.setCode(code);
        builder.setMessage(message);
        return builder.build().toByteArray();
    }

    private final byte[] successResult() {
        CommandResult.Builder builder = CommandResult.newBuilder();
        builder.setSuccess(true);
        builder.setCode("");
        builder.setMessage("命令执行成功");
        return builder.build().toByteArray();
    }

    private final ByteBuf handleCommand(String command) {
        try {
            // Splits on spaces and collapses runs of them, so online, two spaces, listener a b
            // gives four tokens; an empty command gives an empty array.
            String[] args = StringUtils.split(command, ' ');
            // list service
            if (args != null && args.length != 0) {
                // Matches list service in any case; tokens after the second are ignored.
                if (args.length > 1 && "list".equalsIgnoreCase(StringUtils.trimToEmpty(args[0])) && "service".equalsIgnoreCase(StringUtils.trimToEmpty(args[1]))) {
                    return listServices();
                } else if (args.length > 2 && "listener".equalsIgnoreCase(StringUtils.trimToEmpty(args[1])) && ("offline".equalsIgnoreCase(StringUtils.trimToEmpty(args[0])) || ("online".equalsIgnoreCase(StringUtils.trimToEmpty(args[0]))))) {
                    if (args.length < 4) {
                        return wrapResponse(buildResult(false, ERROR_CODE, "无效的命令，请使用 online/offline listener <ServiceInstanceId> <ListenerId>"));
                    } else {
                        String instanceId = StringUtils.trimToEmpty(args[2]);
                        String listenerId = StringUtils.trimToEmpty(args[3]);
                        ManagedServiceRegistrar registrar = instances.get(instanceId);
                        if (registrar == null) {
                            return wrapResponse(buildResult(false, ERROR_CODE, "无效的命令，Service Instance 不存在:" + instanceId));
                        }
                        if (registrar.hasListener(listenerId)) {
                            if ("online".equalsIgnoreCase(StringUtils.trimToEmpty(args[0]))) {
                                registrar.onlineListenerById(listenerId);
                            } else {
                                registrar.offlineListenerById(listenerId);
                            }
                            return wrapResponse(successResult());
                        } else {
                            return wrapResponse(buildResult(false, ERROR_CODE, "无效的命令，Service Listener 不存在:" + listenerId));
                        }
                    }
                } else {
                    return wrapResponse(buildResult(false, ERROR_CODE, "不支持的命令"));
                }
            } else {
                return wrapResponse(buildResult(false, ERROR_CODE, "命令不能为空"));
            }
        } catch (Throwable t) {
            PLOG.management.error(t.getMessage(), t);
            return wrapResponse(buildResult(false, ERROR_CODE, StringUtils.defaultString(t.getMessage(), t.getClass().getName())));
        }
    }

    /**
     * 描述图:
     *
     * ServiceContainer
     *     Service
     *        ServiceInstance
     *            ServiceListener[]
     */
    private final ByteBuf listServices() {
        LMIServiceContainerProtos.ServiceContainer.Builder socb = LMIServiceContainerProtos.ServiceContainer.newBuilder();
        socb.setContainerName(this.containerName);
        // TreeMap lists services in ascending id order; instances inside one service keep HashMap
        // iteration order, which is unspecified.
        Map<String, List<ManagedServiceRegistrar>> services = new TreeMap<>();
        for (ManagedServiceRegistrar r : this.instances.values()) {
            // Grouped by the service id in each agent's instance meta, not by the registry key.
            String serviceId = r.getAgent().getManagedServiceInstanceMeta().getId();
            List<ManagedServiceRegistrar> list = services.get(serviceId);
            if (list == null) {
                list = new ArrayList<>();
                services.put(serviceId, list);
            }
            list.add(r);
        }
        for (Map.Entry<String, List<ManagedServiceRegistrar>> entry : services.entrySet()) {
            LMIServiceContainerProtos.Service.Builder sb = LMIServiceContainerProtos.Service.newBuilder();
            sb.setId(entry.getKey());
            for (ManagedServiceRegistrar r : entry.getValue()) {
                ServiceInstance.Builder sib = ServiceInstance.newBuilder();
                ServiceInstanceMeta instanceMeta = r.getAgent().getManagedServiceInstanceMeta();
                sib.setId(instanceMeta.getInstanceId());
                sib.setName(instanceMeta.getName());
                sib.setDescription(instanceMeta.getDescription());
                sib.setLocation(instanceMeta.getLocation());
                sib.setTag(instanceMeta.getTag());
                // An instance without a platform-message listener has no address or port.
                if (!instanceMeta.isPlatformMessageListenerDisabled()) {
                    sib.setPlatformMessageListenerAddress(instanceMeta.getPlatformMessageListenerAddress());
                    sib.setPlatformMessageListenerPort(instanceMeta.getPlatformMessageListenerPort());
                }
                sib.setPlatformMessageListenerDisabled(instanceMeta.isPlatformMessageListenerDisabled());
                sib.setRunningTransaction(r.countRunningTransaction());
                Collection<ServiceListenerMeta> listenerMetas = instanceMeta.listServiceListener();
                for (ServiceListenerMeta listenerMeta : listenerMetas) {
                    ServiceListener.Builder slb = ServiceListener.newBuilder();
                    slb.setId(listenerMeta.getId());
                    slb.setName(listenerMeta.getName());
                    slb.setDescription(listenerMeta.getDescription());
                    slb.setOnline(r.isListenerRunning(listenerMeta.getId()));
                    sib.addListeners(slb.build());
                }
                sb.addInstances(sib.build());
            }
            socb.addServices(sb.build());
        }
        return wrapCommand(socb.build().toByteArray());
    }

    private final static String queryRuntimeName() {
        return ManagementFactory.getRuntimeMXBean().getName();
    }

    /**
     * Returns the first non-blank source in order: on Windows, COMPUTERNAME then the hostname
     * command; on Linux/Unix, HOSTNAME, hostname, then cat /etc/hostname; otherwise, or on any
     * error, UNKNOWN.
     */
    private final static String resolveHostname() {
        String hostname;
        try {
            // Substring match on the lower-cased OS name: Windows contains win and Linux contains
            // nux, while Mac OS X matches neither and gets UNKNOWN.
            String os = System.getProperty("os.name").toLowerCase();
            if (os.indexOf("win") >= 0) {  // windows
                hostname = StringUtils.trimToNull(System.getenv("COMPUTERNAME"));
                if (hostname != null) {
                    return hostname;
                }
                hostname = StringUtils.trimToNull(runCommand("hostname"));
                if (hostname != null) {
                    return hostname;
                }
                return "UNKNOWN";
            } else if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0) {  // linux/unix
                hostname = StringUtils.trimToNull(System.getenv("HOSTNAME"));
                if (hostname != null) {
                    return hostname;
                }
                hostname = StringUtils.trimToNull(runCommand("hostname"));
                if (hostname != null) {
                    return hostname;
                }
                hostname = StringUtils.trimToNull(runCommand("cat /etc/hostname"));
                if (hostname != null) {
                    return hostname;
                }
                return "UNKNOWN";
            } else { // 其他的
                return "UNKNOWN";
            }
        } catch (Throwable t1) {
            return "UNKNOWN";
        }
    }

    private final static String runCommand(String command) throws IOException {
        // exec(String) splits the text on whitespace and runs it without a shell, so cat
        // /etc/hostname becomes the program cat with one argument.
        java.lang.Process p = Runtime.getRuntime().exec(command);
        try (InputStream in = p.getInputStream()) {
            // The start-of-input delimiter makes the whole output one token; no output yields an
            // empty string, which the caller's trimToNull treats as missing.
            try (java.util.Scanner s = new java.util.Scanner(in).useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        }
    }

    final void setShutdownHandler(Startable handler) {
        this.shutdownHandler = handler;
    }

    final Startable getShutdownHandler() {
        return this.shutdownHandler;
    }
}
