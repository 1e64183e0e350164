package org.belverex.hccp.management.common;

import java.util.List;

/**
 * A service and its instances, each instance carrying its own status.
 */
public interface ServiceMeta
{
	/**
	 * @return the serviceId
	 */
	String getServiceId() ;

	/**
	 * @param serviceId the serviceId to set
	 */
	void setServiceId( String serviceId ) ;

	void addInstance( ServiceInstanceMetaWithStatus instanceMetaWithStatus ) ;

	List<ServiceInstanceMetaWithStatus> getInstances() ;

	int getInstanceCount() ;

	int getElementCount() ;
}
