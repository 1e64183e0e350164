/*
 * Connects a service node to a management agent: it publishes the node's metadata, keeps its
 * listeners by id and turns management commands into online and offline changes for the whole
 * instance or for one listener. Instances come only from create, which fills the agent's instance
 * metadata, adds a status listener that sets the node's master flag, and installs the registrar as
 * the agent's command listener and runtime status provider. Listeners must be added with
 * registerListener before goOnline, because goOnline rebuilds the published listener list from the
 * map, calls agent.online and then brings each listener online. Running counts are read from the
 * node state.
 */
package org.belverex.hccp.platform.service;

import java.util.HashMap;
import java.util.Map;

import org.belverex.hccp.management.common.Destination;
import org.belverex.hccp.management.common.ManagedServiceAgent;
import org.belverex.hccp.management.common.ManagedServiceNodeAsMasterEvent;
import org.belverex.hccp.management.common.ManagedServiceNodeAsSlaveEvent;
import org.belverex.hccp.management.common.ManagedServiceNodeStatusEvent;
import org.belverex.hccp.management.common.ManagedServiceNodeStatusEventListener;
import org.belverex.hccp.management.common.ManagementCommand;
import org.belverex.hccp.management.common.ManagementCommandListener;
import org.belverex.hccp.management.common.ManagementCommandServiceInstanceOffline;
import org.belverex.hccp.management.common.ManagementCommandServiceInstanceOnline;
import org.belverex.hccp.management.common.ManagementCommandServiceListenerOffline;
import org.belverex.hccp.management.common.ManagementCommandServiceListenerOnline;
import org.belverex.hccp.management.common.RuntimeStatusProvider;
import org.belverex.hccp.management.common.ServiceInstanceMeta;
import org.belverex.hccp.management.common.ServiceListenerMeta;
import org.belverex.hccp.platform.common.PLOG;

final class ManagedServiceRegistrar implements ManagementCommandListener, RuntimeStatusProvider {
    private AbstractService nodeState;
    private ManagedServiceAgent agent;
    /**
     * Keyed by getName3(); registerListener refuses a repeated key, so each id maps to exactly one
     * listener. HashMap iteration order is not defined, so listeners are published and brought
     * online in no fixed order.
     */
    private Map<String, ListeningServiceBase> listeners = new HashMap<String, ListeningServiceBase>();

    /**
     * Private so that callers must use create, which sets nodeState and agent before any other
     * method can read them.
     */
    private ManagedServiceRegistrar() {}

    final ManagedServiceAgent getAgent() {
        return agent;
    }

    /**
     * Writes into the meta object held by the agent, so nothing has to be handed back afterwards;
     * called once, from create.
     */
    private final void applyInstanceMeta(String containerName) {
        ServiceInstanceMeta managedServiceInstanceMeta = agent.getManagedServiceInstanceMeta();
        managedServiceInstanceMeta.setId(nodeState.getServiceId());
        managedServiceInstanceMeta.setName(nodeState.getServiceName());
        managedServiceInstanceMeta.setDescription(nodeState.getServiceDescription());
        managedServiceInstanceMeta.setLocation(nodeState.getServiceLocation());
        managedServiceInstanceMeta.setTag(nodeState.getServiceTag());
        managedServiceInstanceMeta.setInstanceId(nodeState.getInstanceKey());
        managedServiceInstanceMeta.setPlatformMessageListenerAddress(nodeState.getHostName());
        managedServiceInstanceMeta.setPlatformMessageListenerPort(nodeState.getClusterName());
        managedServiceInstanceMeta.setPlatformMessageListenerDisabled(nodeState.isStarted());
        managedServiceInstanceMeta.setContainer(containerName);
        managedServiceInstanceMeta.setApplicationId(nodeState.getApplicationDefinition().getId());
        managedServiceInstanceMeta.setApplicationName(nodeState.getApplicationDefinition().getName());

        // Returns true only for master or slave events, so only those count as handled and change
        // the master flag; any other event returns false and leaves the flag as it is.
        agent.addManagedServiceNodeStatusEventListener(new ManagedServiceNodeStatusEventListener() {
            @Override
            public boolean onStatusChange(ManagedServiceNodeStatusEvent event) {
                if (event instanceof ManagedServiceNodeAsMasterEvent) {
                    nodeState.setMaster(true);
                    return true;
                }
                if (event instanceof ManagedServiceNodeAsSlaveEvent) {
                    nodeState.setMaster(false);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clearing first keeps repeated online commands from adding the same listener entries twice to
     * the instance meta.
     */
    final void goOnline() {
        ServiceInstanceMeta managedServiceInstanceMeta = agent.getManagedServiceInstanceMeta();
        managedServiceInstanceMeta.clearListener();

        for (ListeningServiceBase listener : listeners.values()) {
            listener.getSettings().activate();
            ServiceListenerMeta meta = agent.createServiceListenerMeta();
            meta.setId(listener.getName3());
            meta.setName(listener.getVersion());
            meta.setDescription(listener.getDescription());
            meta.setListeningAddress(listener.getListeningAddress());
            meta.setListeningPort(listener.getListeningPort());
            managedServiceInstanceMeta.addServiceListener(meta);

        }

        // Called only after every listener meta has been added, so the agent announces the
        // instance with its complete listener list.
        agent.online();

        // Each listener is then put online one by one, and its run flag activate() is called a
        // second time.
        for (ListeningServiceBase listener : listeners.values()) {
            onlineListener(listener.getName3(), listener);

        }
    }

    /**
     * Only the run flags are reset; listener entries stay in the instance meta until the next
     * goOnline clears them.
     */
    final void goOffline() {
        agent.offline();
        for (ListeningServiceBase listener : listeners.values()) {
            listener.getSettings().deactivate();
        }
    }

    /**
     * An unknown id is logged rather than thrown, since these ids come from management commands
     * and not from local configuration.
     */
    final void offlineListenerById(String listenerId) {
        if (listeners.containsKey(listenerId)) {
            agent.offlineServiceListener(listenerId);
            ListeningServiceBase listenerTouse = listeners.get(listenerId);
            listenerTouse.getSettings().deactivate();
        } else {
            PLOG.management.warn("Service Listener Offline MC received, but the Listener with id {} is not exist.", listenerId);
        }
    }

    final void onlineListenerById(String listenerId) {
        if (listeners.containsKey(listenerId)) {
            onlineListener(listenerId, listeners.get(listenerId));
        } else {
            PLOG.management.warn("Service Listener Online MC received, but the Listener with id {} is not exist.", listenerId);
        }
    }

    /**
     * The listener is activated before the agent is told, so it is already running when it is
     * announced.
     */
    private final void onlineListener(String listenerId, ListeningServiceBase listener) {
        // Only connectors announce a destination; other listeners go online without one
        Destination destination = null;
        if (listener instanceof AbstractPlatformConnector) {
            AbstractPlatformConnector connector = (AbstractPlatformConnector) listener;
            destination = new Destination();
            destination.setHost(connector.getAddress());
            destination.setPort(connector.getPort());
        }
        listener.getSettings().activate();
        agent.onlineServiceListener(listenerId, destination);
    }

    /**
     * An unknown id gives false, the same answer as a registered but inactive listener.
     */
    final boolean isListenerRunning(String listenerId) {
        if (listeners.containsKey(listenerId)) {
            ListeningServiceBase listenerTouse = listeners.get(listenerId);
            return listenerTouse.getSettings().isActive();
        }
        return false;
    }

    /**
     * Both fields are set before applyInstanceMeta, which reads them; the registrar is handed to
     * the agent as command listener only after its metadata has been filled.
     */
    static ManagedServiceRegistrar create(String containerName, AbstractService nodeState, ManagedServiceAgent serviceAgent) {
        ManagedServiceRegistrar register = new ManagedServiceRegistrar();
        register.nodeState = nodeState;
        register.agent = serviceAgent;
        register.applyInstanceMeta(containerName);
        serviceAgent.setManagementCommandListener(register);
        serviceAgent.setRuntimeStatusProvider(register);
        return register;
    }

    /**
     * On a duplicate id the exception leaves the first listener in the map.
     */
    final void registerListener(ListeningServiceBase listener) {
        String listenerId = listener.getName3();
        if (listeners.containsKey(listenerId)) {
            throw new ServiceConfigurationException(String.format("Service Listener [%s] has registered", listenerId));
        } else {
            listeners.put(listenerId, listener);
        }
    }

    final boolean hasListener(String listenerId) {
        return listeners.containsKey(listenerId);
    }

    /**
     * The checks are separate ifs rather than else-ifs, so a command matching several types would
     * run each matching branch in this order; a command matching none is ignored.
     */
    @Override
    public final void onCommand(ManagementCommand command) {
        if (command instanceof ManagementCommandServiceInstanceOffline) {
            goOffline();
        }
        if (command instanceof ManagementCommandServiceInstanceOnline) {
            goOnline();
        }
        if (command instanceof ManagementCommandServiceListenerOffline) {
            offlineListenerById(((ManagementCommandServiceListenerOffline) command).getListenerId());
        }
        if (command instanceof ManagementCommandServiceListenerOnline) {
            onlineListenerById(((ManagementCommandServiceListenerOnline) command).getListenerId());
        }
    }

    /**
     * Running transactions are reported as the node's pending count, and running jobs below as its
     * active count.
     */
    @Override
    public final int countRunningTransaction() {
        return nodeState.getPendingCount();
    }

    @Override
    public final int countRunningJob() {
        return nodeState.getActiveCount();
    }

    /**
     * Unlike goOffline, this leaves the instance itself online at the agent and only takes each
     * listener offline, telling the agent once per listener id.
     */
    public final void putAllListenerOffline() {
        for (ListeningServiceBase listener : listeners.values()) {
            agent.offlineServiceListener(listener.getName3());
            listener.getSettings().deactivate();
        }
    }
}
