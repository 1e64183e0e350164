/*
 * Mutable alarm record that names an application and a service by ID, name and location, with an
 * integer priority and free-text content. reset returns every field to its default, so one
 * instance can be reused across alarms. toString prints all seven fields.
 */
package org.belverex.hccp.platform.common;

/**
 * 服务运行告警信息
 *
 */
public class ServiceAlarmMessage {

    private String applicationId;
    private String applicationName;
    private String serviceId;
    private String serviceName;
    private String serviceLocation;

    /**
     * Plain int with no range check. Its default, which reset also restores, is 0, unlike the
     * NORMAL (1) and SEVERE (2) constants in AlarmMessagePriority.
     */
    private int alarmPriority;
    private String alarmContent;

    /**
     * Sets all strings back to null and the priority back to 0, so a reused instance carries
     * nothing over from the previous alarm.
     */
    public void reset() {

        this.applicationId = null;
        this.applicationName = null;

        this.serviceId = null;
        this.serviceName = null;
        this.serviceLocation = null;

        this.alarmPriority = 0;
        this.alarmContent = null;
    }

    public String getApplicationId() {

        return applicationId;
    }

    public void setApplicationId(String applicationId) {

        this.applicationId = applicationId;
    }

    public String getApplicationName() {

        return applicationName;
    }

    public void setApplicationName(String applicationName) {

        this.applicationName = applicationName;
    }

    public String getServiceId() {

        return serviceId;
    }

    public void setServiceId(String serviceId) {

        this.serviceId = serviceId;
    }

    public String getServiceName() {

        return serviceName;
    }

    public void setServiceName(String serviceName) {

        this.serviceName = serviceName;
    }

    public String getServiceLocation() {

        return serviceLocation;
    }

    public void setServiceLocation(String serviceLocation) {

        this.serviceLocation = serviceLocation;
    }

    public int getAlarmPriority() {

        return alarmPriority;
    }

    public void setAlarmPriority(int alarmPriority) {

        this.alarmPriority = alarmPriority;
    }

    public String getAlarmContent() {

        return alarmContent;
    }

    public void setAlarmContent(String alarmContent) {

        this.alarmContent = alarmContent;
    }

    @Override
    public String toString() {

        // String fields are wrapped in quotes and the priority is not, so an unset string prints
        // as 'null' inside quotes.
        return "ServiceAlarmMessage{" + "applicationId='" + applicationId + '\''
                + ", applicationName='" + applicationName + '\''
                + ", serviceId='" + serviceId + '\'' + ", serviceName='"
                + serviceName + '\'' + ", serviceLocation='"
                + serviceLocation + '\'' + ", alarmPriority=" + alarmPriority
                + ", alarmContent='" + alarmContent + '\'' + '}';
    }
}
