/*
 * Mutable value object for one process-monitoring message: newBuilder creates it empty, the void
 * setters fill fields one at a time, and toString renders them all. Fields never set keep null,
 * false or 0.
 */
package org.belverex.hccp.monitoring.common;

/**
 * 流程监控消息, 由ServiceMonitoringMessageProducer发布
 *
 */
public final class ServiceProcessMessageBuilder {

    private long initTimestamp;
    private String platformTraceNo;
    private String serviceTraceNo;
    private String applicationId;
    private String serviceId;
    private String serviceCode;
    private String processCode;
    private String processName;
    private String statusCode;
    private String statusMessage;
    private boolean initialMessage;
    private int processResult;

    /**
     * Private, so every instance starts empty through newBuilder.
     */
    private ServiceProcessMessageBuilder() {
    }

    public static ServiceProcessMessageBuilder newBuilder() {
        return new ServiceProcessMessageBuilder();
    }

    public void setInitTimestamp(long initTimestamp) {
        this.initTimestamp = initTimestamp;
    }

    public void setPlatformTraceNo(String platformTraceNo) {
        this.platformTraceNo = platformTraceNo;
    }

    public void setServiceTraceNo(String serviceTraceNo) {
        this.serviceTraceNo = serviceTraceNo;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setInitialMessage(boolean initialMessage) {
        this.initialMessage = initialMessage;
    }

    public void setProcessResult(int processResult) {
        this.processResult = processResult;
    }

    @Override
    public String toString() {
        // Renders twelve fields in an order unlike the declarations: application, service ID and
        // code, process code and name, platform then service trace number, status code and
        // message, initial flag, result, timestamp. Unset strings print as null, e.g. only
        // applicationId A set gives PROC[A/null/null/null/null/null/null/null/null/false/0/0].
        return String.format("PROC[%s/%s/%s/%s/%s/%s/%s/%s/%s/%b/%d/%d]", applicationId, serviceId, serviceCode, processCode, processName,
            platformTraceNo, serviceTraceNo, statusCode, statusMessage, initialMessage, processResult, initTimestamp);
    }
}
