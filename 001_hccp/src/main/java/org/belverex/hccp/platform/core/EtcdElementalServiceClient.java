/*
 * Elemental service client driven by etcd. start reads a protobuf service descriptor from a
 * namespaced key, points two pooled TCP clients at its address, and gives them its access token as
 * their prefix. It then watches the key, redoing that setup on change or clearing the addresses
 * when the key is removed. getElemental and getNextSequence check readiness, send a four-byte
 * ASCII command over their pooled client, and decode the reply. The ready flag, descriptor and
 * pooled clients are shared between the watch callback and calling threads. Call setEndpoints and
 * then start before any request, and call close to release everything.
 */
package org.belverex.hccp.platform.core;

import com.google.protobuf.InvalidProtocolBufferException;

import io.etcd.jetcd.Client;
import io.etcd.jetcd.KV;
import io.etcd.jetcd.KeyValue;
import io.etcd.jetcd.Watch;
import io.etcd.jetcd.kv.GetResponse;
import io.etcd.jetcd.options.WatchOption;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.FixedLengthFrameDecoder;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.List;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.core.protos.InfrasProtos;

final class EtcdElementalServiceClient implements Closeable, ElementalServiceClient {

    private static PipelineInitializer fixedLengthHandler;

    private static PipelineInitializer lengthFieldHandler;

    static {
        // Splits inbound bytes into fixed frames of 8 bytes.
        fixedLengthHandler = new PipelineInitializer() {
            @Override
            void configurePipeline(ChannelPipeline pipeline) {
                pipeline.addLast(new FixedLengthFrameDecoder(8));
            }
        };

        lengthFieldHandler = new PipelineInitializer() {
            @Override
            void configurePipeline(ChannelPipeline pipeline) {
                // Reads a 4-byte length at offset 0 and strips it. A frame whose length field plus
                // those 4 bytes exceeds 32767 is rejected. For example, for 00 00 00 05 followed
                // by five bytes, the next handler receives just those five bytes.
                pipeline.addLast(new LengthFieldBasedFrameDecoder(32767, 0, 4, 0, 4));
            }
        };
    }

    private String endpoints = null;

    private Client client = null;

    private KV kvClient = null;

    private Watch watchClient = null;

    private Watch.Watcher watcher = null;

    /**
     * Volatile because the watch callback sets it while request threads read it in checkAvailable;
     * it becomes true once any descriptor has been applied.
     */
    private volatile boolean ready = false;

    private InfrasProtos.ElementalServiceMeta meta = null;

    private PooledTcpClient sequenceClient = null;

    private PooledTcpClient elementalClient = null;

    private String ticket;


    void setEndpoints(String endpoints) {
        this.endpoints = endpoints;
    }

    void start() {
        // Every key this client uses resolves under platformCoreNamespace. A null endpoints string
        // fails in parseEndpoints with NullPointerException.
        client = Client.builder().endpoints(EtcdUtils.parseEndpoints(endpoints))
                .namespace(InfrasConstants.platformCoreNamespace).build();

        kvClient = client.getKVClient();
        watchClient = client.getWatchClient();

        sequenceClient = new PooledTcpClient(8, 0, 0, 0);
        elementalClient = new PooledTcpClient(0, 0, 4, 0);

        try {
            // Initial read. A missing key leaves ready false, so requests throw
            // ServiceNotAvailableException until the watch sees the key appear.
            GetResponse response = kvClient.get(InfrasConstants.elementalMetaKey).get();
            if (response != null && response.getCount() > 0) {
                List<KeyValue> kvs = response.getKvs();
                for (KeyValue kv : kvs) {
                    if (kv.getValue() != null) {
                        try {
                            // If several values come back, the last one that parses wins. A parse
                            // failure is logged and leaves the earlier settings and ready
                            // untouched.
                            meta = InfrasProtos.ElementalServiceMeta.parseFrom(kv.getValue().getBytes());

                            ServiceEndpoint2 serviceEndpoint =
                                    new ServiceEndpoint2(meta.getServiceAddress(), meta.getServicePort());
                            sequenceClient.setServerAddress(serviceEndpoint);
                            elementalClient.setServerAddress(serviceEndpoint);

                            byte[] prefix = meta.getAccessToken().getBytes();
                            sequenceClient.setPrefix(prefix);
                            elementalClient.setPrefix(prefix);

                            ready = true;
                        } catch (Throwable e) {
                            PLOG.core.error(new StringBuilder("Parse ESM Error:").append(e.getMessage()).toString(), e);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            PLOG.core.error("Query ESM Error");
        }

        // Registered after the initial read. The callback re-reads the key instead of using event
        // payloads, so it applies whatever value is stored at the moment of that read.
        this.watcher = watchClient.watch(InfrasConstants.elementalMetaKey, WatchOption.DEFAULT, watchResponse -> {
            if (watchResponse.getEvents() != null && watchResponse.getEvents().size() > 0) {
                try {
                    GetResponse response = kvClient.get(InfrasConstants.elementalMetaKey).get();
                    if (response != null && response.getCount() > 0) {
                        List<KeyValue> kvs = response.getKvs();
                        for (KeyValue kv : kvs) {
                            if (kv.getValue() != null) {
                                try {
                                    meta = InfrasProtos.ElementalServiceMeta.parseFrom(kv.getValue().getBytes());

                                    ServiceEndpoint2 serviceEndpoint =
                                            new ServiceEndpoint2(meta.getServiceAddress(), meta.getServicePort());
                                    sequenceClient.setServerAddress(serviceEndpoint);
                                    elementalClient.setServerAddress(serviceEndpoint);


                                    byte[] prefix = meta.getAccessToken().getBytes();
                                    sequenceClient.setPrefix(prefix);
                                    elementalClient.setPrefix(prefix);

                                    ready = true;
                                } catch (Throwable e) {
                                    PLOG.core.error(new StringBuilder("Parse ESM Error:").append(e.getMessage()).toString(), e);
                                }
                            }
                        }
                    } else {
                        // Key removed: requests fail as unavailable until a new descriptor
                        // arrives.
                        ready = false;

                        sequenceClient.setServerAddress((ServiceEndpoint2) null);
                        elementalClient.setServerAddress((ServiceEndpoint2) null);
                    }
                } catch (Throwable e) {
                    PLOG.core.error("Query ESM Error");
                }
            }
        });
    }

    /**
     * Each resource is closed in its own try, so one failure does not skip the rest. The null
     * checks cover a close before start.
     */
    public void close() {
        if (watcher != null) {
            try {
                watcher.close();
            } catch (Throwable e) {
                //IGNORE
            }
        }

        if (client != null) {
            try {
                client.close();
            } catch (Throwable e) {
            }
        }

        if (elementalClient != null) {
            try {
                elementalClient.close();
            } catch (Throwable e) {
            }
        }

        if (sequenceClient != null) {
            try {
                sequenceClient.close();
            } catch (Throwable e) {
            }
        }
    }

    private void checkAvailable() throws ServiceNotAvailableException {
        // Readiness is checked first, then that both pooled clients hold an address.
        if (!ready) {
            throw new ServiceNotAvailableException();
        }

        if (sequenceClient != null && elementalClient != null) {
            if (sequenceClient.isAddressMissing() || elementalClient.isAddressMissing()) {
                throw new ServiceNotAvailableException();
            }
        } else {
            throw new IllegalStateException("tcpClient is null");
        }
    }


    @Override
    public Elemental getElemental() throws ServiceNotAvailableException, ServiceInvocationException, ServiceTimeoutException {
        checkAvailable();


        try {
            byte[] toSend = "ELMT".getBytes();

            // 3000 is passed as the timeout argument of the pooled exchange.
            byte[] result = elementalClient.exchange(toSend, 3000);

            if (result == null) {
                throw new ServiceInvocationException("result is null");
            }

            try {
                // A reply that is not a valid Elemental message becomes a
                // ServiceInvocationException carrying the parser's message.
                InfrasProtos.Elemental elemental = InfrasProtos.Elemental.parseFrom(result);

                return new Elemental(elemental.getDate(), elemental.getTimestamp());
            } catch (InvalidProtocolBufferException e) {
                throw new ServiceInvocationException(e.getMessage(), e);
            }
        } finally {
        }
    }

    @Override
    public long getNextSequence() throws ServiceNotAvailableException, ServiceInvocationException, ServiceTimeoutException {
        checkAvailable();

        byte[] toSend = "SEQN".getBytes();

        byte[] result = sequenceClient.exchange(toSend, 3000);

        if (result == null) {
            throw new ServiceInvocationException("result is null");
        }

        // Reads the first eight bytes big-endian. A shorter reply throws BufferUnderflowException,
        // which is unchecked.
        long nextSequence = ByteBuffer.wrap(result).getLong();
        // Only positive values pass. Bytes 00 00 00 00 00 00 00 01 give 1. All-zero bytes give 0,
        // and a first byte of 0x80 gives a negative number; both are rejected.
        if (nextSequence <= 0) {
            throw new ServiceInvocationException(String.format("Bad Next Sequence [%s]", nextSequence));
        }

        return nextSequence;
    }
}
