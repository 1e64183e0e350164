/*
 * Boots a service container and then keeps the calling thread blocked until its services finish.
 * start2 checks the admin port and builds a root Spring context from internal configuration, from
 * management and monitoring configurations found on the classpath, and from registered singletons.
 * It then checks the application ID and, when configured, attaches a Redis log aggregation
 * appender to the root logger. Next it loads one child context per service-instance XML, wires
 * each service's listeners and dynamic configurables, and starts them on a thread pool. A
 * semaphore tracks running services; start() performs the same context and executor teardown and
 * exits the JVM.
 */
package org.belverex.hccp.platform.service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.Charsets;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.belverex.hccp.configuration.ConfigurationProviderConfigurer;
import org.belverex.hccp.configuration.DynamicConfigurable;
import org.belverex.hccp.management.common.DummyManagedServiceAgentFactory;
import org.belverex.hccp.management.common.ManagedServiceAgentFactory;
import org.belverex.hccp.monitoring.common.ServiceMonitoringMessageProducer;
import org.belverex.hccp.platform.common.FullyQualifiedBeanNameGenerator;
import org.belverex.hccp.platform.common.PLOG;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotatedBeanDefinitionReader;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 服务容器，负责加载服务实例并管理其生命周期
 */
final class ServiceContainer2 extends Startable {
    /**
     * 容器服务管理器的BEAN名称
     */
    private static String MANAGER_BEAN_NAME = "hccp.platform.container.manager";
    /**
     * 如果没有平台管理模块的实现，则默认使用DummyManagedServiceAgentFactory（什么也不做），
     * 但始终需要正常提供ManagedServiceAgentFactory接口定义的服务
     */
    private static String DUMMY_AGENT_BEAN_NAME = "hccp.management.agent.dummy";

    /**
     * 根容器
     */
    private GenericApplicationContext rootContext = null;
    /**
     * 每个服务实例的容器
     */
    private List<GenericApplicationContext> serviceContexts = new ArrayList<GenericApplicationContext>();
    /**
     * 容器关闭信号量
     */
    private Semaphore startupPermits = null;
    /**
     * 服务的线程池
     */
    private ExecutorService executor = null;
    /**
     * 动态配置管理器
     */
    private ConfigurationProviderConfigurer configurer = null;
    /**
     * 服务个数
     */
    private int serviceCount = 0;
    /**
     * 完全限定名构造器
     */
    private FullyQualifiedBeanNameGenerator beanNameGenerator = new FullyQualifiedBeanNameGenerator();
    /**
     * 平台应用定义
     */
    private ApplicationDefinition applicationDefinition;

    final void start2() {
        // Defaults to "0", and a non-numeric value leaves the port at 0, so either case falls
        // through to the range check below and aborts startup.
        String __adminPort = System.getProperty("hccp.platform.container.admin.port", "0");
        int __adminPortI = 0;
        try {
            __adminPortI = Integer.parseInt(__adminPort);
        } catch (Throwable t) {
        }
        // Accepted admin ports are 1025 to 65535 inclusive; for example 1024 is rejected here,
        // while 1025 passes.
        if (__adminPortI < 1024 + 1 || __adminPortI > 65535) {
            throw new ServiceException("必须在启动命令行使用-Dhccp.platform.container.admin.port=<端口号>指定有效的管理端口");
        }
        this.rootContext = new GenericApplicationContext();

        // Every configuration class is collected first and registered in one call, so optional
        // modules simply add entries to the list.
        AnnotatedBeanDefinitionReader __annotatedDefinitionReader = new AnnotatedBeanDefinitionReader(this.rootContext);
        List<Class> __configurationClasses = new ArrayList<Class>();
        // 容器内部的配置
        __configurationClasses.add(ServiceContainerConfiguration.class);

        // 环境特定配置
        boolean __isManagementModuleDetected = false;
        try {
            // If Class.forName throws, nothing is added and the flag stays false, so a missing
            // module only logs an error and startup continues without it.
            __configurationClasses.add(Class.forName("org.belverex.hccp.management.impl.AgentConfiguration"));
            __isManagementModuleDetected = true;
        } catch (ClassNotFoundException e) {
            PLOG.critical.error("CLASSPATH中没有找到平台管理模块的实现，平台管理功能将不能使用");
        }
        boolean __isMonitoringModuleDetected = false;
        try {
            __configurationClasses.add(Class.forName("org.belverex.hccp.monitoring.producer.MonitoringConfiguration"));
            __isMonitoringModuleDetected = true;
        } catch (ClassNotFoundException e) {
            PLOG.critical.error("CLASSPATH中没有找到平台监控模块的实现，平台监控功能将不能使用");
        }
        __annotatedDefinitionReader.register(__configurationClasses.toArray(new Class[__configurationClasses.size()]));

        // 程序化注册
        ServiceContainerRegistry __containerRegistry = new ServiceContainerRegistry();
        // Singletons registered before refresh are visible to the configuration classes as
        // ordinary beans during refresh.
        this.rootContext.getDefaultListableBeanFactory().registerSingleton(
            "hccp.platform.container", __containerRegistry);

        // 容器管理服务端
        ServiceContainerServer __serviceContainerServer = new ServiceContainerServer();
        __serviceContainerServer.setPort(__adminPortI);

        // The container itself is handed to the admin server as its shutdown handler, which ties
        // the server to the start() teardown method below.
        __serviceContainerServer.setShutdownHandler(this);
        this.rootContext.getDefaultListableBeanFactory().registerSingleton(
            ServiceContainer2.MANAGER_BEAN_NAME, __serviceContainerServer);

        // The fallback agent factory is registered only when the management configuration is
        // absent, so the getBean lookup for ManagedServiceAgentFactory further down still finds a
        // bean.
        if (!__isManagementModuleDetected) {
            this.rootContext.getDefaultListableBeanFactory().registerSingleton(
                ServiceContainer2.DUMMY_AGENT_BEAN_NAME, DummyManagedServiceAgentFactory.INSTANCE);
        }
        // refresh must follow every register call above; registerShutdownHook then adds a JVM hook
        // that closes the root context, which also runs on the System.exit calls later.
        this.rootContext.refresh();
        this.rootContext.registerShutdownHook();

        // Application特别处理
        try {
            // Lookup by type fails with NoSuchBeanDefinitionException both when no
            // ApplicationDefinition exists and when several do, because Spring's non-unique
            // exception is a subclass of it.
            this.applicationDefinition = rootContext.getBean(ApplicationDefinition.class);
        } catch (NoSuchBeanDefinitionException e) {
            PLOG.critical.error("ApplicationDefinition not found (add a <service:application> in container's xml)");
            throw new ServiceException("Application配置错误，平台启动失败");
        }
        byte[] __applicationIdBytes = null;
        // A null ID and an empty ID both end up at the same "must not be empty" failure below.
        if (this.applicationDefinition.getId() != null) {
            __applicationIdBytes = this.applicationDefinition.getId().getBytes(StandardCharsets.UTF_8);
        }
        if (__applicationIdBytes == null || __applicationIdBytes.length == 0) {
            throw new ServiceException("Application ID不能为空");
        }
        // The limit is on UTF-8 bytes, not characters: eleven characters of three bytes each give
        // 33 bytes and are rejected.
        if (__applicationIdBytes.length > 32) {
            throw new ServiceException("Application ID长度超出限制（最多32个字节）");
        }
        ServiceMonitoringMessageProducer __monitoringMessageProducer = null;
        // Without the monitoring module the producer stays null and is passed as null to every
        // service further down.
        if (__isMonitoringModuleDetected) {
            __monitoringMessageProducer = this.rootContext.getBean(ServiceMonitoringMessageProducer.class);
        }

        Map<String, Log4j2Configurer> __log4j2Configurers = rootContext
            .getBeansOfType(Log4j2Configurer.class);
        if (__log4j2Configurers != null) {
            new ArrayList<Log4j2Configurer>(__log4j2Configurers.values());
        }
        else {
            Collections.emptyList();
        }
        // 开启日志汇聚功能
        Environment environmentVariables = rootContext.getEnvironment();
        String logAggregationLevelL = environmentVariables.getProperty(
            "hccp.platform.service.container.log.aggregation.level", "OFF");
        // Level.toLevel returns the OFF default for an unrecognised name, so a misspelt level
        // silently disables aggregation.
        Level logAggregationLevel = Level.toLevel(logAggregationLevelL, Level.OFF);
        if (logAggregationLevel != Level.OFF) {
            // getRequiredProperty throws IllegalStateException when a key is missing, so host,
            // port and db must all be set once aggregation is on; only the buffer size has a
            // default.
            String redisHost = environmentVariables
                .getRequiredProperty("hccp.platform.service.container.log.aggregation.redis.host");
            String redisPort = environmentVariables
                .getRequiredProperty("hccp.platform.service.container.log.aggregation.redis.port");
            String redisDB = environmentVariables
                .getRequiredProperty("hccp.platform.service.container.log.aggregation.redis.db");
            String bufferLines = environmentVariables
                .getProperty("hccp.platform.service.container.log.aggregation.buffer.lines", "10000");
            int redisPort2 = 0;
            int redisDB2 = 0;
            int bufferLines2 = 0;
            // A parse failure in any one of the three numbers aborts startup; the default buffer
            // size "10000" always parses.
            try {
                redisPort2 = Integer.parseInt(redisPort);
                redisDB2 = Integer.parseInt(redisDB);
                bufferLines2 = Integer.parseInt(bufferLines);
            } catch (Throwable t) {
                PLOG.critical.error(new StringBuilder("Bad Log Aggregation Config:").append(t.getMessage())
                    .toString());
                throw new ServiceException("日志汇聚参数配置错误，平台启动失败");
            }
            // The Redis port range is 1024 to 65535, one wider at the low end than the admin port
            // check.
            if (redisPort2 < 1024 || redisPort2 > 65535) {
                PLOG.critical.error("Bad Log Aggregation Config, redis.port[{}]", redisPort2);
                throw new ServiceException("日志汇聚参数配置错误，平台启动失败");
            }
            // Database indexes 1 to 16 pass; 0 and negative values are rejected.
            if (redisDB2 <= 0 || redisDB2 > 16) {
                PLOG.critical.error("Bad Log Aggregation Config, redis.db[{}]", redisDB2);
                PLOG.critical.error("Redis Database Index应在1-16范围内，为了便于系统维护，不支持使用Database 0");
                throw new ServiceException("日志汇聚参数配置错误，平台启动失败");
            }
            // An out-of-range buffer size only warns and is replaced with 16384; for example 500
            // or 200000 both become 16384, while 10000 is kept.
            if (bufferLines2 < 1024 || bufferLines2 > 128 * 1024) {
                PLOG.critical.warn("Bad Log Aggregation Config, buffer.lines[{}]", bufferLines2);
                PLOG.critical.warn("日志Buffer参数设置的过大或过小，将使用平台默认值：16384");
                bufferLines2 = 16 * 1024;
            }
            // The cast requires log4j-core as the Log4j implementation, because it reaches into
            // the core configuration to add an appender at runtime.
            LoggerContext __ctx = (LoggerContext) LogManager.getContext(false);
            Configuration configuration = __ctx.getConfiguration();
            String[] monitorLoggerNames = new String[] {
                "org.belverex.hccp.platform.core", "org.belverex.hccp.platform.critical", "org.belverex.hccp.platform.management",
                "org.belverex.hccp.platform.normal", "org.belverex.hccp.management"
            };
            // Each aggregated line is time, level, thread and message joined by "||", encoded as
            // UTF-8.
            Layout<?> layout = PatternLayout.newBuilder()
                .withPattern("%d{ABSOLUTE}||%p||%t||%m").withCharset(Charsets.UTF_8)
                .withConfiguration(configuration).build();

            RedisAggregationAppender appender = RedisAggregationAppender.createAppender("Aggregation", layout, null);
            appender.setHost(redisHost);
            appender.setPort(redisPort2);
            appender.setDatabase(redisDB2);
            appender.setRingSize(bufferLines2);
            appender.registerLoggers(monitorLoggerNames);
            // The appender ID is "containerName|applicationId", turned into bytes with the JVM
            // default charset.
            StringBuilder appenderIdB = new StringBuilder().append(__serviceContainerServer.getContainerName())
                .append('|').append(this.applicationDefinition.getId());
            appender.setAppenderId(appenderIdB.toString().getBytes());
            appender.activate();
            configuration.addAppender(appender);
            AppenderRef __redisAppenderRef = AppenderRef.createAppenderRef("Aggregation", null, null);
            AppenderRef[] __redisAppenderRefs = new AppenderRef[] {
                __redisAppenderRef
            };
            LoggerConfig loggerConfig = configuration.getRootLogger();
            // The appender is attached to the root logger at Level.ALL, and the filter receives
            // the configured threshold and the monitored logger names.
            loggerConfig.addAppender(appender, Level.ALL, 
                new Log4j2AggregationFilter(logAggregationLevel, monitorLoggerNames));
            // updateLoggers makes existing loggers pick up the modified configuration, so the new
            // appender takes effect immediately.
            __ctx.updateLoggers();
        }

        // This lookup succeeds in both cases, with the management module's factory or with the
        // registered fallback.
        __serviceContainerServer.setAgentFactory(this.rootContext.getBean(ManagedServiceAgentFactory.class));

        // 动态配置Provider
        try {
            // The lookup throws when no configurer bean exists; the null check below turns any
            // other miss into the same failure.
            this.configurer = this.rootContext.getBean(ConfigurationProviderConfigurer.class);
        } catch (NoSuchBeanDefinitionException e) {
            PLOG.critical.error("ConfigurationProviderConfigurer not found");
            throw new ServiceException("ConfigurationProviderConfigurer 配置错误，平台启动失败");
        }
        if (this.configurer == null) {
            PLOG.critical.error("ConfigurationProviderConfigurer not found");
            throw new ServiceException("ConfigurationProviderConfigurer 配置错误，平台启动失败");
        }

        try {
            PathMatchingResourcePatternResolver __pathMatchingResourcePatternResolver = new PathMatchingResourcePatternResolver();
            // The classpath*: prefix searches every classpath root, so service XML files in any
            // jar on the classpath are all picked up.
            Resource[] __serviceResources = __pathMatchingResourcePatternResolver
                .getResources("classpath*:**/hccp-platform-service-instance-**.xml");
            for (Resource resource : __serviceResources) {
                if (resource.exists()) {
                    AnnotationConfigApplicationContext __applicationContext = new AnnotationConfigApplicationContext();
                    // Each service gets its own child context with the root as parent, so its
                    // beans can use root beans while sibling services stay isolated from each
                    // other.
                    __applicationContext.setParent(this.rootContext);
                    __applicationContext.setBeanNameGenerator(this.beanNameGenerator);
                    XmlBeanDefinitionReader __xmlReader = new XmlBeanDefinitionReader(__applicationContext);
                    __xmlReader.loadBeanDefinitions(resource);

                    // The tracing switch is a JVM system property, read once per service context.
                    if ("true".equalsIgnoreCase(System.getProperty(
                        "hccp.platform.traceTransactionMethodInvocation", "false"))) {
                        // The post-processor definition is added before refresh so that the
                        // context applies it to its own beans while creating them.
                        BeanDefinitionBuilder __beanDefinitionBuilder = BeanDefinitionBuilder
                            .genericBeanDefinition();
                        AbstractBeanDefinition bd = __beanDefinitionBuilder.getRawBeanDefinition();
                        bd.setBeanClass(TransactionInstantiationAwareBeanPostProcessor.class);
                        __beanDefinitionBuilder.setScope("singleton");
                        String __beanName = "hccp.platform.service.aop.TIABPP";
                        BeanDefinitionHolder __beanDefinitionHolder = new BeanDefinitionHolder(
                            __beanDefinitionBuilder.getBeanDefinition(), __beanName, null);
                        BeanDefinitionReaderUtils.registerBeanDefinition(__beanDefinitionHolder,
                            __xmlReader.getRegistry());
                    }
                    // Contexts are added to the list only after a successful refresh; if a later
                    // file fails, the outer handler closes the ones already in the list.
                    __applicationContext.refresh();
                    __applicationContext.registerShutdownHook();
                    this.serviceContexts.add(__applicationContext);
                }
            }
            // With no service files the outer handler closes the root context and exits with
            // status 1.
            if (this.serviceContexts.size() == 0) {
                throw new ServiceException("没有找到有效的hccp-platform-service-instance-*.xml文件");
            }

            // getBeansOfType on a context ignores its parent, so this count covers only the beans
            // defined in that service file.
            for (ApplicationContext serviceContext : this.serviceContexts) {
                Collection<AbstractService> __instances = serviceContext
                    .getBeansOfType(AbstractService.class).values();
                if (__instances.size() > 1) {
                    throw new ServiceException("每个hccp-platform-service-instance-*.xml文件只能包含一个Service实例");
                }
                else if (__instances.size() <= 0) {
                    throw new ServiceException("每个hccp-platform-service-instance-*.xml文件必须包含一个Service实例");
                }
                // containsBeanDefinition also checks only the local context, so an application
                // bean there only triggers a warning.
                if (serviceContext.containsBeanDefinition("application")) {
                    PLOG.normal.warn("不应在service的xml里定义<service:application>，而应将<service:application>放到container的xml中");
                }
            }

            // 动态配置
            List<DynamicConfigurable> configurables = new ArrayList<DynamicConfigurable>();
            // 容器自身的配置
            Collection<DynamicConfigurable> __rootConfigurables = this.rootContext
                .getBeansOfType(DynamicConfigurable.class).values();
            // Root configurables and per-service configurables are gathered separately; since
            // lookups ignore the parent, no root bean is collected twice.
            if (__rootConfigurables != null) {
                for (DynamicConfigurable configurable : __rootConfigurables) {
                    configurable.getConfigurationMeta().setApplicationId(this.applicationDefinition.getId());
                }
            }
            configurables.addAll(__rootConfigurables);
            // 服务实例的可配置对象
            for (ApplicationContext serviceContext : this.serviceContexts) {
                Collection<DynamicConfigurable> _configurables = serviceContext
                    .getBeansOfType(DynamicConfigurable.class).values();
                for (DynamicConfigurable configurable : _configurables) {
                    configurable.getConfigurationMeta().setApplicationId(this.applicationDefinition.getId());
                }
                configurables.addAll(_configurables);
            }

            // 64 is only the initial capacity; the lists grow with the number of services and
            // listeners.
            List<Runnable> __starts = new ArrayList<Runnable>(64);
            List<AbstractStep> __abstractSteps = new ArrayList<AbstractStep>(64);
            for (ApplicationContext serviceContext : this.serviceContexts) {
                Collection<AbstractService> __services = serviceContext.getBeansOfType(
                    AbstractService.class).values();
                // Exactly one service per context is guaranteed by the validation pass above, so
                // next() always finds an element.
                AbstractService __abstractService = __services.iterator().next();
                // serviceCount ends equal to the number of service contexts and later sizes the
                // semaphore.
                this.serviceCount++;
                // 传递Application的引用
                __abstractService.setApplicationDefinition(this.applicationDefinition);
                // 初始化服务实例
                __abstractService.initialize();

                // 注入监控模块的引用
                __abstractService.setMonitoringProducer(__monitoringMessageProducer);
                // The application definition is set before initialize, but the monitoring producer
                // only after it, so it is not yet available during initialize.
                ManagedServiceRegistrar registrar = __serviceContainerServer.addServiceInstance(__abstractService);
                __starts.add(__abstractService);

                // 在管理端注册服务监听器
                Collection<ListeningServiceBase> __listeners = serviceContext.getBeansOfType(
                    ListeningServiceBase.class).values();
                // Each service's listeners are queued right after it, so the start list runs
                // service, its listeners, next service, and so on.
                for (ListeningServiceBase abstractPlatformConnector : __listeners) {
                    // 监听器注册
                    registrar.registerListener(abstractPlatformConnector);
                    __starts.add(abstractPlatformConnector);
                }

                // 动态配置
                Collection<DynamicConfigurable> _configurables = __abstractService.getDynamicConfigurables();
                if (_configurables != null) {
                    for (DynamicConfigurable configurable : _configurables) {
                        configurable.getConfigurationMeta()
                            .setApplicationId(this.applicationDefinition.getId());
                    }
                    configurables.addAll(_configurables);
                }
            }
            // 动态配置服务提供者
            configurer.configProvider(configurables);
            // 首先统一初始化后才启动
            this.startupPermits = new Semaphore(serviceCount);
            // 启动服务实例
            try {
                // The pool has one thread per start entry, so every submitted task gets its own
                // thread without queuing; the entry count is at least one because at least one
                // service exists.
                this.executor = Executors.newFixedThreadPool(__starts.size(), new ThreadFactory() {
                    // 线程个数
                    private AtomicInteger                           threadCounter = new AtomicInteger(0);
                    @SuppressWarnings("unused")
                    private ServiceContainer2 owner;

                    @Override
                    public Thread newThread(Runnable r) {
                        // Threads are named boot-thread-1, boot-thread-2 and so on, in creation
                        // order.
                        return new Thread(r, String.format("boot-thread-%d",
                            threadCounter.incrementAndGet()));
                    }
                });
                for (final Runnable start : __starts) {
                    PLOG.normal.debug("------------------------------------------------------");
                    // Each service takes one permit before it is submitted; with exactly
                    // serviceCount services, the loop draws down every initial permit.
                    if (start instanceof AbstractService) {
                        AbstractService abstractService = (AbstractService) start;
                        // 关闭信号量
                        abstractService.setShutdownSemaphore(this.startupPermits);
                        PLOG.normal.info(String.format("Startup Service Instance [%s - %s]",
                            abstractService.getServiceName(), abstractService.getServiceDescription()));
                        this.startupPermits.acquireUninterruptibly();
                    }
                    // The checks run in order, so a connector subclass is logged by its most
                    // specific branch, and only JMS listeners skip submission.
                    if (start instanceof AbstractPlatformConnector) {
                        AbstractPlatformConnector connector = (AbstractPlatformConnector) start;
                        PLOG.normal.info(String.format("Startup Platform Message Listener [%s - %s:%d]",
                            connector.getServiceId(), connector.getAddress(), connector.getPort()));
                    }
                    else if (start instanceof JmsMessageListener) {
                        JmsMessageListener connector = (JmsMessageListener) start;
                        PLOG.normal.info(String.format("Startup JMS Message Listener [%s - %s]", connector.getName3(),
                            connector.getVersion()));
                        // JMS监听器不提交到启动线程池
                        continue;
                    }
                    else if (start instanceof ListeningServiceBase) {
                        ListeningServiceBase connector = (ListeningServiceBase) start;
                        PLOG.normal.info(String.format("Startup Service Listener [%s - %s]", connector.getName3(),
                            connector.getVersion()));
                    }
                    // Only submitted entries are started by the pool; JMS listeners are started
                    // later when their context starts.
                    this.executor.submit(start);

                    // A step is tracked only after its submit returned, so the rollback below
                    // stops only tasks that actually reached the pool.
                    if (start instanceof AbstractStep) {
                        __abstractSteps.add((AbstractStep) start);
                    }

                    PLOG.normal.debug("------------------------------------------------------");
                }
            } catch (Throwable e) {
                // 错误
                PLOG.critical.warn("A error occurred when container startup, shutting down container");
                // 关闭已提交的服务
                for (AbstractStep step : __abstractSteps) {
                    // On a startup failure, every step already submitted is stopped. Errors are
                    // swallowed so one failing step does not keep the rest from running, and then
                    // the original error is rethrown to the outer handler.
                    try {
                        step.stop();
                    } catch (Throwable t) {
                    }
                }
                // 抛出任何到上层
                throw e;
            }
            // 服务初始化后再启动JMS监听容器(autoStartup=false)，先到的消息也能进入服务
            this.serviceContexts.forEach(GenericApplicationContext::start);
            // Runs only after every service context has started, so the admin server starts its
            // instances once all listeners are live.
            __serviceContainerServer.startInstances();
        } catch (Exception e) {
            // 无法恢复的致命错误
            PLOG.critical.error(e.getMessage(), e);
            // 关闭所有服务及容器
            for (GenericApplicationContext seviceContext : this.serviceContexts) {
                // Close failures are swallowed so one broken context does not keep the others and
                // the root context from closing.
                try {
                    seviceContext.close();
                } catch (Throwable t) {
                }
            }
            // 关闭根容器
            try {
                this.rootContext.close();
            } catch (Throwable t) {
            }
            // The executor is null when the failure came before the pool was created; the process
            // then exits with status 1.
            if (this.executor != null) {
                this.executor.shutdown();
            }
            // 退出JVM
            System.exit(1);
        }

        // 等待所有服务实例释放信号量后关闭容器
        this.startupPermits.acquireUninterruptibly(this.serviceCount);
        // Reached only after the preceding acquire has collected all serviceCount permits, which
        // are released only by code holding this semaphore, and the services are the only code
        // given it here. shutdown lets running tasks finish instead of interrupting them, and the
        // exit status is 0.
        this.executor.shutdown();
        for (GenericApplicationContext seviceContext : this.serviceContexts) {
            try {
                seviceContext.close();
            } catch (Throwable t) {
            }
        }
        try {
            this.rootContext.close();
        } catch (Throwable t) {
        }
        // 退出JVM
        System.exit(0);
    }

    /**
     * Closes every service context, then the root context, then the executor, logging each failure
     * and moving on, and finally exits the JVM with status 0. Called before start2 has built the
     * root context, the close fails on null and is only logged.
     */
    @Override
    final void start() {
        PLOG.management.info("Shutting down Service Container ...");
        // Service contexts close before their parent root context, so their beans can still reach
        // root beans while shutting down.
        for (GenericApplicationContext seviceContext : this.serviceContexts) {
            try {
                seviceContext.close();
            } catch (Throwable t) {
                PLOG.management.warn(t);
            }
        }
        // 关闭根容器
        try {
            this.rootContext.close();
        } catch (Throwable t) {
            PLOG.management.warn(t);
        }
        // The executor is null if startup never reached pool creation, so the check avoids a
        // failure on that path.
        if (this.executor != null) {
            try {
                this.executor.shutdown();
            } catch (Throwable t) {
                PLOG.management.warn(t);
            }
        }
        // 退出JVM
        PLOG.management.info("Service Container shutdown");
        System.exit(0);

    }
}
