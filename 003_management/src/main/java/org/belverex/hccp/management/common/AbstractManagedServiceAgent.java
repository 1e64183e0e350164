/*
 * Base for management agents that keeps per-agent state: one instance record handed out for
 * callers to fill in, the command listener, the runtime status provider and a list of node status
 * listeners. Subclasses call asMaster or asSlave with a lease id. Each logs the change, then
 * passes an event to every registered listener on the calling thread, in the order the listeners
 * were added.
 */
package org.belverex.hccp.management.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds what every agent keeps: the instance record, the command listener, the runtime status
 * provider and the node status listeners, which asMaster and asSlave notify.
 */
public abstract class AbstractManagedServiceAgent implements ManagedServiceAgent {

	private final ServiceInstanceMetaImpl instanceMeta = new ServiceInstanceMetaImpl();
	private ManagementCommandListener managementCommandListener;
	private RuntimeStatusProvider runtimeStatusProvider;
	/**
	 * Copy-on-write, so a listener can be added while an event is being delivered; each delivery
	 * iterates the list as it was when the delivery started.
	 */
	private final List<ManagedServiceNodeStatusEventListener> statusEventListeners = new CopyOnWriteArrayList<>();

	@Override
	public ServiceInstanceMeta getManagedServiceInstanceMeta() {
		return this.instanceMeta;
	}

	/**
	 * A new record on every call, one per listener.
	 */
	@Override
	public ServiceListenerMeta createServiceListenerMeta() {
		return new ServiceListenerMetaImpl();
	}

	@Override
	public void setManagementCommandListener(ManagementCommandListener listener) {
		this.managementCommandListener = listener;
	}

	protected ManagementCommandListener getManagementCommandListener() {
		return this.managementCommandListener;
	}

	@Override
	public void setRuntimeStatusProvider(RuntimeStatusProvider provider) {
		this.runtimeStatusProvider = provider;
	}

	@Override
	public void addManagedServiceNodeStatusEventListener(ManagedServiceNodeStatusEventListener listener) {
		this.statusEventListeners.add(listener);
	}

	protected void asMaster(long leaseId) {
		MLOG.logger.info("Service instance [{}] as Master, lease [{}]", this.instanceMeta.getInstanceId(), leaseId);
		fireStatusEvent(new ManagedServiceNodeAsMasterEvent(leaseId));
	}

	protected void asSlave(long leaseId) {
		MLOG.logger.info("Service instance [{}] as Slave, lease [{}]", this.instanceMeta.getInstanceId(), leaseId);
		fireStatusEvent(new ManagedServiceNodeAsSlaveEvent(leaseId));
	}

	/**
	 * An exception from one listener leaves the later listeners unnotified and reaches the caller
	 * of asMaster or asSlave.
	 */
	private void fireStatusEvent(ManagedServiceNodeStatusEvent event) {
		for (ManagedServiceNodeStatusEventListener listener : this.statusEventListeners) {
			listener.onStatusChange(event);
		}
	}
}
