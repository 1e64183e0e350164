/*
 * Mutable record of one running or failed scheduled job. It holds who runs the job (application,
 * service, instance, location, container), which job and cron it is, when it started, the lock key
 * it holds with its revision, a trace number and a status code. Application ID and job code are
 * write-once: the first non-null value sticks. getStatusStr and getTimestampStr turn the status
 * and the start time into display text.
 */
package org.belverex.hccp.management.common;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * 表示任务运行时信息
 *
 */
public class ScheduledJobRuntimeInfo {

    /**
     * Second precision, so the milliseconds in startTimestamp are dropped. DateTimeFormatter is
     * immutable, so this one shared instance can serve every caller.
     */
    private static final DateTimeFormatter TIMESTAMP_FORMATTER
            = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Status codes. The initial value 0 matches neither constant and displays as "-".
     */
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FAILED = 2;

    private String applicationId = null;
    private String serviceId;
    private String jobCode = null;
    private String jobName;
    private String jobCron;
    private String serviceLocation;
    private String serviceInstance;
    private String containerName;
    /**
     * Epoch milliseconds, read by getTimestampStr.
     */
    private long startTimestamp;
    private String lockKey;
    private int status = 0;
    private long modRevision = 0;
    private String traceNo;


    public String getApplicationId() {
        return applicationId;
    }

    // Set once
    public void setApplicationId(String applicationId) {
        // A call that passes null leaves the field still unset, so a later call can fill it; once
        // it is non-null, further calls are ignored.
        if (this.applicationId == null) {
            this.applicationId = applicationId;
        }
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getJobCode() {
        return jobCode;
    }

    //Set once
    public void setJobCode(String jobCode) {
        // Same write-once guard as applicationId: only the first non-null code is kept.
        if (this.jobCode == null) {
            this.jobCode = jobCode;
        }
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobCron() {
        return jobCron;
    }

    public void setJobCron(String jobCron) {
        this.jobCron = jobCron;
    }

    public String getServiceLocation() {
        return serviceLocation;
    }

    public void setServiceLocation(String serviceLocation) {
        this.serviceLocation = serviceLocation;
    }

    public String getServiceInstance() {
        return serviceInstance;
    }

    public void setServiceInstance(String serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getLockKey() {
        return lockKey;
    }

    public void setLockKey(String lockKey) {
        this.lockKey = lockKey;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getModRevision() {
        return modRevision;
    }

    public void setModRevision(long modRevision) {
        this.modRevision = modRevision;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getTraceNo() {
        return traceNo;
    }

    /**
     * Maps the code to a Chinese display label. Any value other than the two constants, including
     * the initial 0, yields "-".
     */
    public String getStatusStr() {
        switch (status) {
            case STATUS_RUNNING:
                return "正在运行";
            case STATUS_FAILED:
                return "异常终止";
            default:
                return "-";
        }
    }

    /**
     * True only for STATUS_FAILED; a running job or the unset status 0 gives false.
     */
    public boolean isFailed() {
        if (status == STATUS_FAILED) {
            return true;
        }
        return false;
    }

    /**
     * Interprets startTimestamp in the JVM default zone, so the same value can print differently
     * on hosts with different zones. An unset 0 renders as the epoch instant in that zone.
     */
    public String getTimestampStr() {
        LocalDateTime time = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(this.startTimestamp),
                ZoneId.systemDefault());

        return TIMESTAMP_FORMATTER.format(time);
    }


}
