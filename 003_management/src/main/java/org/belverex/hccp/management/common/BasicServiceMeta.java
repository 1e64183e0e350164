package org.belverex.hccp.management.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A service and the instances read for it, in the order they were added.
 */
public class BasicServiceMeta implements ServiceMeta {

	private String serviceId;
	private String serviceName;
	private List<ServiceInstanceMetaWithStatus> instances = new ArrayList<ServiceInstanceMetaWithStatus>();

	public BasicServiceMeta(String serviceId) {
		this.serviceId = serviceId;
	}

	@Override
	public String getServiceId() {
		return serviceId;
	}

	@Override
	public void setServiceId(String id) {
		this.serviceId = id;
	}

	@Override
	public String getServiceName() {
		return serviceName;
	}

	@Override
	public void setServiceName(String name) {
		this.serviceName = name;
	}

	@Override
	public void addInstance(ServiceInstanceMetaWithStatus instance) {
		this.instances.add(instance);
	}

	@Override
	public List<ServiceInstanceMetaWithStatus> getInstances() {
		return instances;
	}

	@Override
	public int getInstanceCount() {
		return instances.size();
	}

	/**
	 * The element counts of all instances added up, never below 1, as for an instance.
	 */
	@Override
	public int getElementCount() {
		int c = 0;
		for (ServiceInstanceMetaWithStatus instance : instances) {
			c += instance.getElementCount();
		}
		return c > 0 ? c : 1;
	}
}
