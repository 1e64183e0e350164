/*
 * Mutable value object for one transaction-monitoring message, built empty by newBuilder and
 * filled by void setters; unset fields stay null or 0.
 */
package org.belverex.hccp.monitoring.common;

/**
 * 交易监控消息, 由ServiceMonitoringMessageProducer发布
 *
 */
public final class ServiceTransactionMessageBuilder {

    private long initTimestamp;
    private String traceNo;
    private String serviceId;
    private String statusCode;
    private String transactionCode;
    private String transactionName;

    /**
     * Private, so instances come only from newBuilder.
     */
    private ServiceTransactionMessageBuilder() {
    }

    public static ServiceTransactionMessageBuilder newBuilder() {
        return new ServiceTransactionMessageBuilder();
    }

    public void setInitTimestamp(long initTimestamp) {
        this.initTimestamp = initTimestamp;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public void setTransactionName(String transactionName) {
        this.transactionName = transactionName;
    }

    @Override
    public String toString() {
        // Order is service ID, transaction code, name, trace number, status code, timestamp; e.g.
        // only serviceId S1 set gives TX[S1/null/null/null/null/0].
        return String.format("TX[%s/%s/%s/%s/%s/%d]", serviceId, transactionCode, transactionName, traceNo, statusCode, initTimestamp);
    }
}
