/*
 * Mutable description of a platform internal lock: its key, type and description, the application,
 * service, instance, location and container it belongs to, and a timestamp string. Getters and
 * setters only pass values through, with no validation. Unset fields read as null.
 */
package org.belverex.hccp.platform.common.dci;

/**
 * 平台内部锁详情
 *
 */
public class PlatformInternalLockDetail {

    /**
     * Unlike ManageableLockDetail, this class carries no revision counters.
     */
    private String key;
    private String type;
    private String desc;
    private String applicationId;
    private String serviceId;
    private String serviceInstance;
    private String serviceLocation;
    private String container;
    /**
     * Kept as text, unlike the epoch milliseconds in ScheduledJobRuntimeInfo, so no formatting or
     * time-zone conversion happens here.
     */
    private String timestamp;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceInstance() {
        return serviceInstance;
    }

    public void setServiceInstance(String serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    public String getServiceLocation() {
        return serviceLocation;
    }

    public void setServiceLocation(String serviceLocation) {
        this.serviceLocation = serviceLocation;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }


}
