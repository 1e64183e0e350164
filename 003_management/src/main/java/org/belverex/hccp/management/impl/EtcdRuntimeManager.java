/*
 * Reads and writes service-management state kept in etcd for applications, their services, service
 * instances and the listeners of each instance. Every read is a blocking get or prefix scan on the
 * namespaced KV client. JSON values are parsed with fastjson into meta objects, and a status key
 * holding the string "1" marks an instance or listener online, while any other value or a missing
 * key means offline. Listing services joins a service-name scan with an instance scan; each
 * instance then loads its own status and its listeners, whose statuses are read only when the
 * instance is online. Online and offline requests are written as command strings under
 * per-instance or per-listener command keys.
 */
package org.belverex.hccp.management.impl;

import com.alibaba.fastjson.JSON;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.KV;
import io.etcd.jetcd.KeyValue;
import io.etcd.jetcd.kv.GetResponse;
import io.etcd.jetcd.options.GetOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.management.common.ApplicationMeta;
import org.belverex.hccp.management.common.BasicServiceMeta;
import org.belverex.hccp.management.common.MLOG;
import org.belverex.hccp.management.common.ManagementException;
import org.belverex.hccp.management.common.RuntimeManager;
import org.belverex.hccp.management.common.ServiceEndpoint;
import org.belverex.hccp.management.common.ServiceInstanceMetaWithStatus;
import org.belverex.hccp.management.common.ServiceInstanceStatus;
import org.belverex.hccp.management.common.ServiceListenerMetaWithStatus;
import org.belverex.hccp.management.common.ServiceListenerStatus;
import org.belverex.hccp.management.common.ServiceMeta;

/**
 * etcd的运行参数管理
 */
final class EtcdRuntimeManager implements RuntimeManager {

    /**
     * Owns the etcd connection; kvClient is taken from it once in the constructor and serves every
     * read and write below.
     */
    private final Client client;
    private final KV kvClient;
    private Map<String, ServiceInstanceMetaWithStatus> instances;

    /**
     * The client is built with the management root as its jetcd namespace, so every key passed to
     * kvClient afterwards is resolved under that root. The endpoints string is turned into the
     * client's endpoint list by EtcdUtils.parseEndpoints.
     */
    EtcdRuntimeManager(String endpoints) {
        new ConcurrentHashMap<>(64);
        this.client = Client.builder().namespace(EtcdKeys.MANAGEMENT_ROOT_KEY).endpoints(EtcdUtils.parseEndpoints(endpoints)).build();
        this.kvClient = client.getKVClient();

    }


    /**
     * 读取服务实例的信息（含状态）
     * @param applicationId
     * @param instanceId
     * @return
     */
    @Override
    public ServiceInstanceMetaWithStatus loadServiceInstanceMetaWithStatus(final String applicationId, final String instanceId){
        try {
            try {
                ServiceInstanceMetaWithStatus serviceInstanceMetaWithStatus = null;
                // A single get on the instance's meta key; when the key is absent the response
                // count is 0 and the method returns null without further lookups.
                ByteSequence instanceKey = EtcdKeys.instanceMetaKey(applicationId, instanceId);
                CompletableFuture<GetResponse> responseFuture = kvClient.get(instanceKey);
                GetResponse response = responseFuture.get();
                if (response.getCount() > 0) {
                    KeyValue kv = response.getKvs().get(0);
                    // The status is refreshed with the instance id taken from the stored JSON
                    // rather than the instanceId argument. The status must be refreshed before the
                    // listeners load, because loadListenersOfInstance decides from that status
                    // whether to read listener statuses.
                    if ((serviceInstanceMetaWithStatus = JSON.parseObject(kv.getValue().getBytes(), ServiceInstanceMetaWithStatus.class)) != null) {
                        refreshInstanceStatus(applicationId, serviceInstanceMetaWithStatus.getInstanceId(), serviceInstanceMetaWithStatus.getStatus()); //status
                        loadListenersOfInstance(applicationId, serviceInstanceMetaWithStatus, serviceInstanceMetaWithStatus.getStatus());//listeners
                    }
                }
                return serviceInstanceMetaWithStatus;
            } catch (Throwable e) {
                throw new ManagementException(e.getMessage(), e);
            }
        }catch (Throwable e) {
            throw new ManagementException(e.getMessage(), e);
        }
    }

    /**
     * 读取监听者的信息（含状态）
     * @param applicationId
     * @param instanceId
     * @param listenerId
     * @return
     */
    @Override
    public ServiceListenerMetaWithStatus loadServiceListenerMetaWithStatus(final String applicationId, final String instanceId, final String listenerId) {
        try {
            ServiceListenerMetaWithStatus listener = null;
            ByteSequence listenerKey = EtcdKeys.listenerMetaKey(applicationId, instanceId, listenerId);
            CompletableFuture<GetResponse> responseFuture = kvClient.get(listenerKey);
            GetResponse response = responseFuture.get();
            // A missing listener key gives null, not an exception.
            if (response.getCount() <= 0) {
                return listener;
            }
            KeyValue kv = response.getKvs().get(0);
            if ((listener = JSON.parseObject(kv.getValue().getBytes(), ServiceListenerMetaWithStatus.class)) != null) {
                // The listener's status key is read here whatever the owning instance's status is;
                // loadListenersOfInstance instead forces listeners of an offline instance to 0.
                refreshListenerStatus(applicationId, instanceId, listenerId, listener.getStatus()); //status
            }
            return listener;
        } catch (Throwable e) {
            throw new ManagementException(e.getMessage(), e);
        }
    }

    /**
     * 刷新监听者的状态
     * @param applicationId
     * @param instanceId
     * @param listenerId
     * @param listenerStatus
     * @throws ExecutionException
     * @throws InterruptedException
     */
    private void refreshListenerStatus(final String applicationId, final String instanceId, final String listenerId, final ServiceListenerStatus listenerStatus) throws ExecutionException, InterruptedException {
        if (listenerStatus == null) {
            return;
        }
        // Resets to 0 first so that a missing key, or any value other than exactly "1", leaves the
        // listener offline. A null status object is skipped with no etcd access.
        listenerStatus.setStatus(0);
        ByteSequence listenerStatusKey = EtcdKeys.listenerStatusKey(applicationId, instanceId, listenerId);
        CompletableFuture<GetResponse> responseFuture = kvClient.get(listenerStatusKey);
        GetResponse response = responseFuture.get();
        if (response.getCount() > 0) {
            KeyValue kv = response.getKvs().get(0);
            if (StringUtils.equals("1", EtcdKeys.decode(kv.getValue()))) {
                listenerStatus.setStatus(1);
            }
        }
    }

    /**
     * 读取服务信息(含状态)
     * @param applicationId
     * @return
     */
    @Override
    public List<ServiceMeta> listServices(final String applicationId) {
        try {
            ByteSequence servicesPrefix = EtcdKeys.servicesPrefix(applicationId);
            // First prefix scan: one key per service, its value being the service name. Keys for
            // which extractServiceId returns null are skipped, and a repeated serviceId replaces
            // the earlier entry.
            CompletableFuture<GetResponse> responseFuture = kvClient.get(servicesPrefix, GetOption.newBuilder().withPrefix(servicesPrefix).build());
            GetResponse response = responseFuture.get();
            // A TreeMap keeps the services sorted by serviceId, so the returned list and the
            // search order in findServiceEndpointWithListener follow ascending serviceId.
            Map<String, ServiceMeta> services = new TreeMap<String, ServiceMeta>();//key=serviceId
            if (null != response.getKvs()) {
                for (KeyValue kv : response.getKvs()) {
                    String serviceId;
                    if ((serviceId = EtcdKeys.extractServiceId(kv.getKey())) != null) {
                        BasicServiceMeta basicServiceMeta = new BasicServiceMeta(serviceId);
                        basicServiceMeta.setServiceName(EtcdKeys.decode(kv.getValue()));
                        services.put(serviceId, basicServiceMeta);
                    }
                }
            }

            ByteSequence instanceeMetaPrefix = EtcdKeys.instanceMetaPrefix(applicationId);
            // Second prefix scan over instance meta. For each instance this costs one get for its
            // status, one prefix get for its listeners and, when the instance is online, one get
            // per listener.
            CompletableFuture<GetResponse> getResponseCompletableFuture = kvClient.get(instanceeMetaPrefix,GetOption.newBuilder().withPrefix(instanceeMetaPrefix).build());
            GetResponse instanceResponse = getResponseCompletableFuture.get();
            if (null != instanceResponse.getKvs()) {
                ServiceInstanceMetaWithStatus instance;
                for (KeyValue kv : instanceResponse.getKvs()) {
                    if ((instance = JSON.parseObject(kv.getValue().getBytes(), ServiceInstanceMetaWithStatus.class)) != null) {
                        refreshInstanceStatus(applicationId, instance.getInstanceId(), instance.getStatus()); //status
                        loadListenersOfInstance(applicationId, instance, instance.getStatus());//listeners
                        // An instance is attached only to a service already found by the first
                        // scan under the key instance.getId(); an instance with no matching
                        // service entry is loaded but left out of the result.
                        if (services.containsKey(instance.getId())) {
                            BasicServiceMeta service = (BasicServiceMeta) services.get(instance.getId());
                            service.addInstance(instance);
                        }
                    }
                }
            }
            // The result is a new list over the map's values in serviceId order; an application
            // with no services yields an empty list.
            return new ArrayList<ServiceMeta>(services.values());
        } catch (Throwable e) {
            throw new ManagementException(e.getMessage(), e);
        }
    }

    /**
     * 加载服务实例的监听者
     * @param applicationId
     * @param instance
     * @param instanceStatus
     */
    private void loadListenersOfInstance(final String applicationId,final ServiceInstanceMetaWithStatus instance, final ServiceInstanceStatus instanceStatus) {
        try {
            // Listeners are looked up under the instance id, one prefix scan per instance.
            ByteSequence listenerPrefix = EtcdKeys.listenerMetaPrefix(applicationId, instance.getInstanceId());
            CompletableFuture<GetResponse> responseCompletableFuture = kvClient.get(listenerPrefix, GetOption.newBuilder().withPrefix(listenerPrefix).build());
            GetResponse response = responseCompletableFuture.get();
            ServiceListenerMetaWithStatus listener;
            if (response.getCount() > 0) {
                for (KeyValue kv : response.getKvs()) {
                    if ((listener = JSON.parseObject(kv.getValue().getBytes(), ServiceListenerMetaWithStatus.class)) != null) {
                        // Expects instanceStatus to be refreshed already, which both callers do
                        // just before calling this. With status 1 each listener's own status key
                        // is read; otherwise the listener is marked 0 with no etcd read.
                        if (instanceStatus.getStatus() == 1) {//实例在线才需要读取状态
                            refreshListenerStatus(applicationId, instance.getInstanceId(), listener.getId(), listener.getStatus());
                        } else {
                            listener.getStatus().setStatus(0);
                        }
                        MLOG.logger.debug("loadMetaWithStatusOfServiceInstanceListeners %s/%s/%s" + applicationId,instance.getId(), listener.getId());
                        instance.addServiceListener(listener);
                    }
                }
            }
        } catch (Throwable e) {
            throw new ManagementException(e.getMessage(), e);
        }
    }

    /**
     * Returns a fresh status object whose status is 1 only when the instance status key holds "1",
     * and 0 when the key is missing or holds anything else.
     */
    @Override
    public ServiceInstanceStatus loadServiceInstanceStatus(final String applicationId, final String instanceId) {
        ServiceInstanceStatus status = new ServiceInstanceStatus();
        try {
            refreshInstanceStatus(applicationId, instanceId, status);
        } catch (Throwable e) {
            throw new ManagementException(e.getMessage(), e);
        }
        return status;
    }

    /**
     * 刷新服务实例的状态
     * @param applicationId
     * @param instanceId
     * @param instanceStatus
     * @throws ExecutionException
     * @throws InterruptedException
     */
    private void refreshInstanceStatus(String applicationId, String instanceId, ServiceInstanceStatus instanceStatus) throws ExecutionException, InterruptedException {
        if (instanceStatus == null) {
            return;
        }
        // Same rule as for listeners: 0 unless the status key exists and decodes to exactly "1";
        // the comparison is null-safe.
        instanceStatus.setStatus(0);
        ByteSequence instanceKey = EtcdKeys.instanceStatusKey(applicationId, instanceId);
        CompletableFuture<GetResponse> responseFuture = kvClient.get(instanceKey);
        GetResponse response = responseFuture.get();
        if (response.getCount() > 0) {
            KeyValue kv = response.getKvs().get(0);
            if (StringUtils.equals("1", EtcdKeys.decode(kv.getValue()))) {
                instanceStatus.setStatus(1);
            }
        }
    }

    /**
     * 上线服务监听者
     * @param applicationId  应用
     * @param serviceId      服务
     * @param instanceId     实例
     * @param listenerId     监听者
     */
    @Override
    public void onlineServiceListener(String applicationId, String serviceId,String instanceId,String listenerId) {

        // Online and offline commands for a listener share one command key, so each write replaces
        // the previous command. serviceId is not part of the key. The future returned by put is
        // not waited on, so the call returns without waiting for etcd to store the value.
        kvClient.put(EtcdKeys.commandListenerKey(applicationId, instanceId, listenerId),EtcdKeys.encode("HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:ONLINE"));
    }

    /**
     * 下线服务监听者
     * @param applicationId 应用
     * @param serviceId     服务
     * @param instanceId    实例
     * @param listenerId    监听者
     */
    @Override
    public void offlineServiceListener(String applicationId, String serviceId,String instanceId,String listenerId) {

        kvClient.put(EtcdKeys.commandListenerKey(applicationId, instanceId, listenerId),EtcdKeys.encode("HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:OFFLINE"));
    }

    /**
     * 上线服务实例
     * @param applicationId  应用
     * @param serviceId      服务
     * @param instanceId     实例
     */
    @Override
    public void onlineServiceInstance(String applicationId, String serviceId, String instanceId) {

        // Like the listener commands, a command value under the instance's command key; the agent
        // of that instance watches it.
        kvClient.put(EtcdKeys.commandKey(applicationId, instanceId),EtcdKeys.encode("HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:ONLINE"));
    }

    /**
     * 下线服务实例
     * @param applicationId 应用
     * @param serviceId     服务
     * @param instanceId    实例
     */
    @Override
    public void offlineServiceInstance(String applicationId, String serviceId, String instanceId) {

        // Writes to the same command key as onlineServiceInstance, so the later of the two writes
        // is the one left in etcd.
        kvClient.put(EtcdKeys.commandKey(applicationId, instanceId),EtcdKeys.encode("HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:SHUTDOWN"));
    }

    /**
     * 应用列表
     * @return
     */
    @Override
    public List<ApplicationMeta> getApplicationMetas() {
        try {
            List<ApplicationMeta> applications = null;
            String applicationPrefix  = EtcdKeys.applicationsPrefix();
            ByteSequence applicationByteSequence = EtcdKeys.encode(applicationPrefix);
            // The prefix string is kept in both forms: encoded for the scan and plain for cutting
            // the application id out of each decoded key.
            CompletableFuture<GetResponse> responseCompletableFuture = this.kvClient.get(applicationByteSequence, GetOption.newBuilder().withPrefix(applicationByteSequence).build());
            GetResponse response = responseCompletableFuture.get();
            // The fixed "_PLATFORM_" entry is prepended only when the scan finds at least one key;
            // with no keys the method returns an empty list and no platform entry.
            if (response.getCount() > 0) {
                applications = new ArrayList<ApplicationMeta>((int) response.getCount());
                ApplicationMeta  platformApplication = new ApplicationMeta("_PLATFORM_","平台");
                applications.add(platformApplication);
                String k;
                int pos;
                for (KeyValue kv : response.getKvs()) {
                    // The application id is the text after the prefix in the decoded key; for
                    // example, a key of the prefix followed by "orders" gives id "orders", and the
                    // key's value becomes the name. Keys not containing the prefix are skipped.
                    if ((pos = StringUtils.indexOf(k = EtcdKeys.decode(kv.getKey()), applicationPrefix)) >= 0) {
                        String applicationId = StringUtils.substring(k, pos + applicationPrefix.length());
                        String applicationName = EtcdKeys.decode(kv.getValue());
                        ApplicationMeta application  = new ApplicationMeta(applicationId,applicationName);
                        applications.add(application);
                    }
                }
            }
            if (applications != null) {
                return applications;
            }
            return Collections.emptyList();
        } catch (Throwable e) {
            throw new ManagementException(e.getMessage(),e);
        }

    }

    /**
     * 根据服务Id找到给定的具体listenId对应的服务
     * 没有则返回null
     * 只返回第一个命中
     * @param applicationId
     * @param serviceId
     * @param listenerId
     * @return
     */
    @Override
    public ServiceEndpoint findServiceEndpointWithListener(final String applicationId, final String serviceId, final String listenerId) {
        // trimToNull turns blank or whitespace-only arguments into null, so these are rejected
        // with IllegalArgumentException before any etcd access.
        if (StringUtils.trimToNull(applicationId) == null || StringUtils.trimToNull(serviceId) == null ||
                StringUtils.trimToNull(listenerId) == null) {
            throw new IllegalArgumentException("Bad applicationId/serviceId/listenerId");
        }
        MLOG.logger.debug(String.format("findServiceEndpointWithListener(%s,%s,%s)", applicationId, serviceId, listenerId));
        // The whole service tree, including every status and listener, is rebuilt from etcd on
        // each call; nothing is cached between calls.
        List<ServiceMeta> services = this.listServices(applicationId);
        MLOG.logger.debug("services:" + (services != null ? services.size() : 0));
        if (null != services) {
            for (ServiceMeta serviceMeta : services) {
                MLOG.logger.debug("service:" + serviceMeta.getServiceId());
                if (serviceId.equals(serviceMeta.getServiceId())) {
                    List<ServiceInstanceMetaWithStatus> instances = serviceMeta.getInstances();
                    MLOG.logger.debug("instances:" + (instances != null ? instances.size() : 0));
                    if (null != instances) {
                        for (ServiceInstanceMetaWithStatus instance : instances) {
                            MLOG.logger.debug("instance:" + instance.getInstanceId());
                            Collection<ServiceListenerMetaWithStatus> serviceListeners = instance.getServiceListeners();
                            MLOG.logger.debug("listeners:" + (serviceListeners != null ? serviceListeners.size() : 0));
                            if (null != serviceListeners) {
                                for (ServiceListenerMetaWithStatus serviceListenerMetaWithStatus : serviceListeners) {
                                    MLOG.logger.debug("listener:" + serviceListenerMetaWithStatus.getId());
                                    // The match checks only the listener id, not its status, so an
                                    // offline listener's address and port are returned as well.
                                    // The first hit wins: services in serviceId order, then
                                    // instances and listeners in the order they were added.
                                    if (listenerId.equals(serviceListenerMetaWithStatus.getId())) {
                                        MLOG.logger.debug("found:" + serviceListenerMetaWithStatus.getId());
                                        return new ServiceEndpoint(serviceListenerMetaWithStatus.getListeningAddress(), serviceListenerMetaWithStatus.getListeningPort());
                                    }
                                }
                            }

                        }
                    }

                }
            }
        }
        MLOG.logger.debug("not_found:" + listenerId);
        // Reached when the service, an instance of it, or a listener with that id is not found.
        return null;
    }
}
