/*
 * Plain mutable holder describing one lock for management views: its type and description, the
 * owning application, service, instance, location and container, the lock key, two revision
 * counters and a timestamp string. There is no logic here, and each getter returns whatever the
 * matching setter last stored. Unset strings read as null and unset revisions read as 0.
 */
package org.belverex.hccp.management.common;

/**
 * Carries the same fields as PlatformInternalLockDetail, plus createRevision and modifyRevision.
 */
public class ManageableLockDetail {
    private String type;
    private String desc;
    private String applicationId;
    private String serviceId;
    private String serviceInstance;
    private String serviceLocation;
    private String container;
    private String key;
    /**
     * The revisions are primitive longs, so "never set" cannot be told apart from a real revision
     * of 0.
     */
    private long createRevision;
    private long modifyRevision;
    /**
     * The timestamp is stored as text; nothing here parses it or checks its format.
     */
    private String timestamp;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getCreateRevision() {
        return createRevision;
    }

    public void setCreateRevision(long createRevision) {
        this.createRevision = createRevision;
    }

    public long getModifyRevision() {
        return modifyRevision;
    }

    public void setModifyRevision(long modifyRevision) {
        this.modifyRevision = modifyRevision;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
