/*
 * Base class for a service: it holds the service's identity and settings, derives an instance key,
 * and fans transaction and process results out to optional reporting sinks. The setters
 * (application definition, application context, service id and the other service fields) must run
 * before initialize(), because initialize() hashes the service fields and reads the application
 * definition's id. initialize() looks up each sink as a Spring bean and leaves it null when the
 * lookup fails; every reporting method then skips null sinks and logs, rather than rethrows, any
 * sink failure. Shutdown is driven by the context-closed event: it marks the service as closing,
 * then stop() runs the subclass shutdown, releases the shutdown semaphore and stops the statistics
 * collector.
 */
package org.belverex.hccp.platform.service;

import java.util.Collection;
import java.util.concurrent.Semaphore;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.configuration.DynamicConfigurable;
import org.belverex.hccp.monitoring.common.ServiceMonitoringMessageProducer;
import org.belverex.hccp.monitoring.common.ServiceProcessMessageBuilder;
import org.belverex.hccp.monitoring.common.ServiceTransactionMessageBuilder;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.tx.TransactionResult;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationContextEvent;
import org.springframework.context.event.ContextClosedEvent;

abstract class AbstractService extends AbstractStep implements Service, ApplicationContextAware, ApplicationListener<ApplicationContextEvent> {
    /**
     * Must be set before initialize() and reportProcess(), since both call getId() on it.
     */
    private ApplicationDefinition applicationDefinition = null;
    final void setApplicationDefinition(ApplicationDefinition applicationDefinition) {
        this.applicationDefinition = applicationDefinition;
    }
    final ApplicationDefinition getApplicationDefinition() {
        return applicationDefinition;
    }

    private String serviceName;
    final String getServiceName() {
        return serviceName;
    }
    final void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    private String serviceDescription;
    final String getServiceDescription() {
        return serviceDescription;
    }
    final void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    private String serviceId;
    @Override
    public String getServiceId() {
        return serviceId;
    }
    final void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    private String serviceLocation;
    final String getServiceLocation() {
        return serviceLocation;
    }
    final void setServiceLocation(String serviceLocation) {
        this.serviceLocation = serviceLocation;
    }

    private String serviceTag;
    final String getServiceTag() {
        return serviceTag;
    }
    final void setServiceTag(String serviceTag) {
        this.serviceTag = serviceTag;
    }

    // 服务实例ID
    private String instanceKey;
    final String getInstanceKey() {
        return instanceKey;
    }

    private String hostName;
    final void setHostName(String hostName) {
        this.hostName = hostName;
    }

    private String clusterName;
    final void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }


    private boolean started = false;
    final boolean isStarted() {
        return started;
    }
    final void setStarted(boolean started) {
        this.started = started;
    }
    private boolean master = false;
    final void setMaster(boolean master) {
    	// The debug line reads serviceId, so it shows null if setMaster runs before setServiceId.
    	PLOG.normal.debug("Service {} asMaster {}", this.serviceId, master);
    	this.master = master;
    }
    final boolean isMaster() {
    	return this.master;
    }
    final String getHostName() {
        return hostName;
    }
    final String getClusterName() {
        return clusterName;
    }

    /**
     * initialize() uses this context for its bean lookups, and onApplicationEvent() uses it to
     * recognise its own close event.
     */
    ApplicationContext applicationContext;
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
        this.applicationContext = ctx;
    }

    /**
     * 停止服务
     */
    abstract void shutdown();

    abstract int getPendingCount();
    abstract int getActiveCount();
    abstract Collection<DynamicConfigurable> getDynamicConfigurables();

    /** 处理时间戳 */
    protected TimestampSource timestampSource = null;

    private ServiceMonitoringMessageProducer monitoringProducer;
    final void setMonitoringProducer(ServiceMonitoringMessageProducer p) {
        this.monitoringProducer = p;
    }
    final ServiceMonitoringMessageProducer getMonitoringProducer() {
        return this.monitoringProducer;
    }

    /**
     * Optional; when it is set, each stop() call releases one permit after shutdown() has
     * returned.
     */
    private Semaphore shutdownSemaphore;
    final void setShutdownSemaphore(Semaphore semaphore) {
        this.shutdownSemaphore = semaphore;
    }
    /**
     * Volatile so that threads polling isRunning() see the flag that the context-close listener
     * thread sets.
     */
    volatile boolean closing = false;

    /**
     * Order matters: the subclass shuts down first, so a thread waiting on the semaphore resumes
     * only after shutdown() returns. The statistics collector is stopped last. If shutdown()
     * throws, neither the release nor the collector stop happens.
     */
    @Override
    final void stop() {
        shutdown();
        if (shutdownSemaphore != null) {
            shutdownSemaphore.release();
        }
        if (this.serviceStatisticsReporter != null) {
            this.serviceStatisticsReporter.stop();
        }
    }

    @Override
    public void onApplicationEvent(ApplicationContextEvent e) {
        // Spring also passes a child context's events on to listeners in its parent context, so
        // the equality check limits shutdown to the close of this service's own context.
        if (e instanceof ContextClosedEvent) {
            if (e.getApplicationContext().equals(applicationContext)) {
                closing = true;
                stop();
            }
        }
    }

    /**
     * Null when the context and its ancestors hold no single DisruptorMessageStatistics bean.
     */
    DisruptorMessageStatistics serviceAdapter = null;

    /**
     * Created in initialize() only when a StatisticsWriter bean is found; stop() stops it.
     */
    private ServiceStatisticsCollector serviceStatisticsReporter = null;
    /**
     * Receives recordFailure from reportTransaction and recordSuccess from persistTransaction;
     * null disables both.
     */
    private TransactionResultRecorder serviceTransactionPersistence = null;

    /**
     * Instance key: for serviceId "svc", name "z1", location "prod", tag "s1", the hashed text
     * is "svc:z1:prod:s1:" with a trailing colon. The key is "svc-" plus 40 hex SHA-1 characters.
     * Null fields hash as "null". getBytes() uses the platform default charset.
     */
    void initialize() {
        // 计算实例ID
        final StringBuilder sb = new StringBuilder();
        sb.append(this.serviceId).append(':');
        sb.append(this.serviceName).append(':');
        sb.append(this.serviceLocation).append(':');
        sb.append(this.serviceTag).append(':');
        final String digest = DigestUtils.sha1Hex(sb.toString().getBytes());
        this.instanceKey = String.format("%s-%s", this.serviceId, digest);

        try {
            // beanOfTypeIncludingAncestors searches this context and then its parents. It throws
            // NoSuchBeanDefinitionException when there is no match, and also when there are
            // several, because NoUniqueBeanDefinitionException is a subclass. Both cases leave the
            // field null.
            this.serviceAdapter = BeanFactoryUtils.beanOfTypeIncludingAncestors(
                    this.applicationContext, DisruptorMessageStatistics.class);
        } catch (NoSuchBeanDefinitionException e) {
            this.serviceAdapter = null;
        }
        try {
            final StatisticsWriter writer = BeanFactoryUtils.beanOfTypeIncludingAncestors(
                this.applicationContext, StatisticsWriter.class);
            // The collector is built only after the writer lookup succeeds, so a missing writer
            // means no collector at all.
            this.serviceStatisticsReporter = new ServiceStatisticsCollector();
            this.serviceStatisticsReporter.setWriter(writer);
            // The application definition must already be set here, or this line throws
            // NullPointerException, which the catch below does not handle.
            this.serviceStatisticsReporter.setAppId(this.applicationDefinition.getId());
            this.serviceStatisticsReporter.setServiceId(this.serviceId);
            this.serviceStatisticsReporter.setServiceInstanceId(instanceKey);
            // 16*1024 gives a buffer size of 16384.
            this.serviceStatisticsReporter.setBufferSize(16*1024);
            this.serviceStatisticsReporter.start();
        } catch (NoSuchBeanDefinitionException e) {
            this.serviceStatisticsReporter = null;
        }
        try {
            this.serviceTransactionPersistence = BeanFactoryUtils.beanOfTypeIncludingAncestors(
                this.applicationContext, TransactionResultRecorder.class);
        } catch (NoSuchBeanDefinitionException e) {
            this.serviceTransactionPersistence = null;
        }
    }

    /**
     * Each of the three sinks has its own try block, so a failure in one sink is logged and does
     * not block the other sinks or reach the caller.
     */
    final void reportTransaction(BaseTransaction tx) {
        try {
            if(this.serviceStatisticsReporter != null) {
                this.serviceStatisticsReporter.recordTransactionResult(tx);
            }
        } catch (Throwable e) {
            PLOG.critical.warn("serviceStatisticsReporter ERROR", e);
        }
        try {
            if(this.serviceTransactionPersistence != null) {
                // recordFailure is called for every transaction passed in, whatever its result.
                this.serviceTransactionPersistence.recordFailure(tx);
            }
        } catch (Throwable e) {
            PLOG.critical.warn("serviceTransactionPersistence.finish ERROR", e);
        }
        try {
            // Only transactions whose result is not SUCCESS are published to monitoring.
            if(this.monitoringProducer != null && tx.getTransactionResult() != TransactionResult.SUCCESS) {
                ServiceTransactionMessageBuilder builder = ServiceTransactionMessageBuilder.newBuilder();
                builder.setInitTimestamp(tx.getPrimaryTimestamp());
                builder.setTraceNo(tx.getTraceNo());
                builder.setServiceId(tx.getServiceId());
                // trimToEmpty maps null to "" and strips whitespace from both ends, so " E01 " is
                // sent as "E01".
                builder.setStatusCode(StringUtils.trimToEmpty(tx.getStatusCode()));
                builder.setTransactionCode(StringUtils.trimToEmpty(tx.getTransactionCode()));
                builder.setTransactionName(StringUtils.trimToEmpty(tx.getTransactionName()));
                this.monitoringProducer.publish(builder);
            }
        } catch (Throwable e) {
            PLOG.critical.warn("serviceMonitoringMessageProducer ERROR", e);
        }
    }


    /**
     * Persistence failures are logged at warn level and are not rethrown.
     */
    final void persistTransaction(BaseTransaction tx) {
        try {
            if(this.serviceTransactionPersistence != null) {
                this.serviceTransactionPersistence.recordSuccess(tx);
            }
        } catch (Throwable e) {
            PLOG.critical.warn("serviceTransactionPersistence.create ERROR", e);
        }
    }

    /**
     * The statistics sink and the monitoring sink are isolated in the same way as in
     * reportTransaction, but here every process is published, whatever its result.
     */
    final void reportProcess(ServiceProcess process) {
        try {
            if(this.serviceStatisticsReporter != null) {
                this.serviceStatisticsReporter.recordProcessResult(process);
            }
        } catch (Throwable e) {
            PLOG.critical.warn("serviceStatisticsReporter ERROR", e);
        }
        try {
            if(this.monitoringProducer != null) {
                ServiceProcessMessageBuilder builder = ServiceProcessMessageBuilder.newBuilder();
                builder.setInitTimestamp(process.getProcessTimestamp());
                builder.setPlatformTraceNo(process.getPrimaryTraceNo());
                builder.setServiceTraceNo(process.getTraceNo());
                // Requires the application definition to be set, or the NullPointerException is
                // caught and logged as a monitoring error.
                builder.setApplicationId(this.getApplicationDefinition().getId());
                builder.setServiceId(process.getServiceId());
                // The service code and the process code are both filled from getProcessCode().
                builder.setServiceCode(process.getProcessCode());
                builder.setProcessCode(process.getProcessCode());
                builder.setProcessName(process.getProcessName());
                builder.setStatusCode(process.getStatusCode());
                builder.setStatusMessage(process.getStatusMessage());
                builder.setInitialMessage(process.isInitialProcess());
                // getProcessResult() logs a warning when the result is still UNDETERMINED, but the
                // value is still published.
                builder.setProcessResult(process.getProcessResult().value());
                this.monitoringProducer.publish(builder);
            }
        } catch (Throwable e) {
            PLOG.critical.warn("serviceMonitoringMessageProducer ERROR", e);
        }
    }

    final void onProcessEnd(ServiceProcess process) {
    }

    /**
     * Returns true until a matching context-closed event sets closing; nothing in this class sets
     * it back.
     */
    final boolean isRunning() {
        if (this.closing) {
            return false;
        } else {
            return true;
        }
    }
}
