/*
 * Reads a registration record from etcd and points a pooled TCP client at the address it names,
 * then exchanges ticket requests over that client. start must run first: it builds the etcd client
 * under the platform namespace, reads the record once and then watches the key. After each change
 * it re-reads the key, updating the TCP client's address and prefix and the ready flag.
 * acquireServiceTicket checks readiness, sends a space-padded 1024-byte request and turns a
 * host:port reply into a ServiceTicketImpl cached by the reply text. close releases the watcher,
 * the etcd client and the TCP pool.
 */
package org.belverex.hccp.platform.core;

import io.etcd.jetcd.Client;
import io.etcd.jetcd.KV;
import io.etcd.jetcd.KeyValue;
import io.etcd.jetcd.Watch;
import io.etcd.jetcd.kv.GetResponse;
import io.etcd.jetcd.options.WatchOption;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;

import java.io.Closeable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.core.protos.InfrasProtos;

public final class EtcdServiceRegistrationClient implements Closeable, ServiceRegistrationServiceClient {

    private String endpoints;

    private Client etcdClient = null;

    private KV kvClient = null;

    private Watch watchClient = null;

    private Watch.Watcher watcher = null;

    private static PipelineInitializer pipelineInitializer;

    private PooledTcpClient tcpClient;

    static {
        new PipelineInitializer() {
            @Override
            void configurePipeline(ChannelPipeline pipeline) {
                pipeline.addLast(new LengthFieldPrepender(2));
                pipeline.addLast(new LengthFieldBasedFrameDecoder(32767, 0, 2, 0, 2));
            }
        };
    }

    /**
     * Set true once a registration record parses, and cleared only when a watch re-read finds the
     * key gone. It is volatile so that callers of ensureAvailable see updates made by the watch
     * callback.
     */
    private volatile boolean ready = false;

    /**
     * Holds the last parsed record; each key value that parses overwrites it.
     */
    private InfrasProtos.ElementalServiceMeta serviceMeta = null;

    private String serviceName;

    EtcdServiceRegistrationClient() {

    }

    void setEndpoints(String endpoints) {
        this.endpoints = endpoints;
    }

    /**
     * Must be called after setEndpoints and before acquireServiceTicket. If the first read fails
     * or the key is absent, the client stays not ready until a watch event finds a record.
     */
    void start() {
        this.etcdClient = Client.builder().endpoints(EtcdUtils.parseEndpoints(endpoints))
                .namespace(InfrasConstants.platformCoreNamespace).build();

        this.kvClient = etcdClient.getKVClient();

        this.watchClient = etcdClient.getWatchClient();

        // The arguments mean no fixed reply length, plus two-byte length fields on requests,
        // replies and validation probes.
        this.tcpClient = new PooledTcpClient(0, 2, 2, 2);

        try {
            final GetResponse response = this.kvClient.get(InfrasConstants.registrationMetaKey).get();
            if (response != null && response.getCount() > 0) {
                final List<KeyValue> kvs = response.getKvs();

                // Each key value is parsed in turn, so the last one that parses sets the address
                // and prefix. One that fails to parse is logged and skipped.
                for (KeyValue kv : kvs) {
                    if (kv.getValue() != null) {
                        try {
                            this.serviceMeta = InfrasProtos.ElementalServiceMeta.parseFrom(kv.getValue().getBytes());
                            final ServiceEndpoint2 serviceEndpoint2 = new ServiceEndpoint2(
                                    this.serviceMeta.getServiceAddress(), this.serviceMeta.getServicePort());
                            this.tcpClient.setServerAddress(serviceEndpoint2);
                            // The access token's bytes become the prefix that the TCP client
                            // writes before every request and probe.
                            final byte[] accessToken = this.serviceMeta.getAccessToken().getBytes();
                            this.tcpClient.setPrefix(accessToken);
                            this.ready = true;
                        } catch (Throwable throwable) {
                            PLOG.core
                                    .error(new StringBuilder().append("Parse ESM Error:").append(throwable.getMessage())
                                            .toString(), throwable);
                        }
                    }

                }
            }
        } catch (Throwable ignored) {
            // Query errors, including an interrupted get, are only logged, and the watch below is
            // still installed.
            PLOG.core.error("Query ESM Error");
        }

        // Re-reads the key after each non-empty batch of events instead of using the event values.
        // A read that finds no record clears readiness and the address, so later ticket requests
        // fail with ServiceNotAvailableException.
        this.watcher = this.watchClient.watch(InfrasConstants.registrationMetaKey, WatchOption.DEFAULT,
                watchResponse -> {
                    if (watchResponse.getEvents() != null && watchResponse.getEvents().size() > 0) {
                        try {
                            final GetResponse r = this.kvClient.get(InfrasConstants.registrationMetaKey).get();
                            if (r != null && r.getCount() > 0) {
                                final List<KeyValue> kvs = r.getKvs();

                                for (KeyValue kv : kvs) {
                                    if (kv.getValue() != null) {
                                        try {
                                            this.serviceMeta = InfrasProtos.ElementalServiceMeta
                                                    .parseFrom(kv.getValue().getBytes());
                                            final ServiceEndpoint2 serviceEndpoint2 = new ServiceEndpoint2(
                                                    this.serviceMeta.getServiceAddress(),
                                                    this.serviceMeta.getServicePort());
                                            this.tcpClient.setServerAddress(serviceEndpoint2);
                                            final byte[] accessToken = this.serviceMeta.getAccessToken().getBytes();
                                            this.tcpClient.setPrefix(accessToken);
                                            this.ready = true;
                                        } catch (Throwable e) {
                                            PLOG.core.error(
                                                    new StringBuilder().append("Parse ESM Error:").append(e.getMessage())
                                                            .toString(), e);
                                        }
                                    }

                                }
                            } else {
                                this.ready = false;
                                this.tcpClient.setServerAddress((ServiceEndpoint2) null);
                            }
                        } catch (Throwable throwable) {
                            PLOG.core.error("Query ESM Error");
                        }
                    }
                });
    }


    /**
     * Closes the watcher, the etcd client and the TCP pool in that order. Each failure is
     * swallowed so the rest still close, and null checks let this run on an instance that was
     * never started.
     */
    @Override
    public void close() {
        if (this.watcher != null) {
            try {
                this.watcher.close();
            } catch (Throwable ignore) {
            }
        }

        if (this.etcdClient != null) {
            try {
                this.etcdClient.close();
            } catch (Throwable ignore) {
            }
        }

        if (this.tcpClient != null) {
            try {
                this.tcpClient.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Throws ServiceNotAvailableException when no record has been loaded or the address was
     * cleared. A client that was never started fails the ready check first.
     */
    private void ensureAvailable() throws ServiceNotAvailableException {
        if (!this.ready) {
            throw new ServiceNotAvailableException();
        }
        if (this.tcpClient == null) {
            throw new IllegalStateException("tcpClient is null");
        }
        if (this.tcpClient.isAddressMissing()) {
            throw new ServiceNotAvailableException();
        }
    }

    @Override
    public ServiceTicket acquireServiceTicket(String businessId, String groupId, String productId,
                                              String packageId, String version, String clientId)
            throws ServiceNotAvailableException, ServiceInvocationException, ServiceTimeoutException {

        this.ensureAvailable();

        // Builds the request text: SVTK, then the six fields, each followed by the delimiter. A
        // null field appends the text null.
        final StringBuilder builder = new StringBuilder();

        builder.append("SVTK");
        builder.append(businessId).append(InfrasConstants.delimiter);
        builder.append(groupId).append(InfrasConstants.delimiter);
        builder.append(productId).append(InfrasConstants.delimiter);
        builder.append(packageId).append(InfrasConstants.delimiter);
        builder.append(version).append(InfrasConstants.delimiter);
        builder.append(clientId).append(InfrasConstants.delimiter);

        // The text is copied to the front of a 1024-byte block filled with spaces (0x20), so the
        // payload is always 1024 bytes. Text longer than that makes arraycopy throw
        // IndexOutOfBoundsException before anything is sent.
        final byte[] buffer = new byte[1024];
        Arrays.fill(buffer, (byte) 0x20);
        final byte[] serviceId = builder.toString().getBytes();
        System.arraycopy(serviceId, 0, buffer, 0, serviceId.length);

        // 3000 is the pool's borrow wait in milliseconds.
        final byte[] result = this.tcpClient.exchange(buffer, 3000);

        if (result == null) {
            throw new ServiceInvocationException("result is null");
        }

        final String rk;
        try {
            rk = new String(result, "UTF-8");
            // A NO_TICKET reply, in any letter case, means there is no ticket and returns null.
            if ("NO_TICKET".equalsIgnoreCase(rk)) {
                return null;
            } else {
                // Tickets are cached by the exact reply text in a concurrent map that nothing
                // clears, so a repeated reply returns the same instance. Two concurrent misses may
                // each build a ticket, and the later put wins.
                if (tickets.containsKey(rk)) {
                    return tickets.get(rk);
                }
                final String[] hpA = StringUtils.split(rk, ':');
                final ServiceTicketImpl ticket = new ServiceTicketImpl(hpA[0], Integer.parseInt(hpA[1]));
                this.tickets.put(rk, ticket);
                return ticket;
            }
        } catch (Throwable ex) {
            PLOG.core.error(ex.getMessage(), ex);
            throw new ServiceInvocationException(ex.getMessage(), ex);
        }

    }

    /**
     * Declared last, but it is initialized along with the other fields before the constructor body
     * runs.
     */
    private Map<String, ServiceTicket> tickets = new ConcurrentHashMap<>(1024);

}
