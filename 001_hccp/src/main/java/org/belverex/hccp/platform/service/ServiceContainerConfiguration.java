/*
 * Spring Java configuration that builds the service container's infrastructure beans. Depending on
 * the active profile (local file, Redis, RDBMS or etcd) it builds a sequence generator and a
 * timestamp source. In every case it builds a trace number generator and the ops data source with
 * its JdbcTemplate and transaction objects, and under a statistics profile it adds JDBC statistics
 * and transaction-log writers. Beans that depend on others call the sibling @Bean methods
 * directly; because the class is a @Configuration, those calls return the container's shared
 * instance, so one ops DataSource backs the template, the transaction manager and both writers.
 */
package org.belverex.hccp.platform.service;

import javax.sql.DataSource;

import org.belverex.hccp.configuration.ConfigurationNotFoundException;
import org.belverex.hccp.configuration.ConfigurationProviderConfiguration;
import org.belverex.hccp.platform.common.LettuceSupport;
import org.belverex.hccp.platform.core.ElementalServiceClient;
import org.belverex.hccp.platform.core.ElementalServiceClientFactory;
import org.belverex.hccp.platform.core.ServiceRegistrationServiceClient;
import org.belverex.hccp.platform.core.ServiceRegistrationServiceClientFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Imports the configuration-provider setup, loads every hccp-platform-service-container.xml found
 * anywhere on the classpath, and adds three property files to the Environment; none is marked
 * optional, so startup fails if one is missing.
 */
@Configuration
@Import(ConfigurationProviderConfiguration.class)
@ImportResource("classpath*:**/hccp-platform-service-container.xml")
@PropertySource({
        "classpath:hccp-platform-service-container.properties",
        "classpath:etcd.properties",
        "classpath:plog.properties"
})
public class ServiceContainerConfiguration {

    // Read by the factory methods below; getRequiredProperty throws IllegalStateException when a
    // key is absent.
    @Autowired
    private Environment environment;

    //かならずID採番クラスは FileSequenceかRangedFileSequence
    @Profile("local")
    @Bean(name = "hccp.platform.serviceContainer.sequenceGenerator.local.file", destroyMethod = "shutdown")
    public SequenceGenerator platformSequenceGeneratorViaLocalFile() {
        // The path is mandatory under the local profile, while the begin and end bounds are
        // optional.
        String localFilePath = environment.getRequiredProperty("hccp.platform.service.container.sequence.local.path");
        // Both bounds must be present to get a ranged generator; with only begin set, for example,
        // that single bound is ignored and a plain file generator is built.
        if (environment.containsProperty("hccp.platform.service.container.sequence.local.begin")
                &&
                environment.containsProperty("hccp.platform.service.container.sequence.local.end")
                ) {
            String begin = environment.getRequiredProperty("hccp.platform.service.container.sequence.local.begin");
            String end = environment.getRequiredProperty("hccp.platform.service.container.sequence.local.end");
            // The bounds are passed on as the raw property strings; the generator does the
            // parsing.
            return new RangedFileSequenceGenerator(localFilePath, begin, end);
        } else {
            // Whichever generator is returned, Spring calls its shutdown method when the context
            // closes, as set by destroyMethod.
            return new FileSequenceGenerator(localFilePath);
        }
    }

    // Registered only when the local profile is active and ProfileNotInCondition also matches.
    @Profile("local")
    @Conditional(ProfileNotInCondition.class)
    @Bean("hccp.platform.serviceContainer.dateTimeProvider.local")
    public TimestampSource dateTimeProviderViaLocal() {
        return new NanoTimeSource();
    }

    @Profile("redis")
    @Bean("redis.pool.lettuce")
    public LettuceSupport lettuceSupport() throws ConfigurationNotFoundException {
        // The Redis connection helper is described by a configuration code and path rather than
        // inline connection settings.
        LettuceSupport support = new LettuceSupport("org.belverex.hccp.configuration.platform.service.Redis", "/平台/服务容器/Redis连接");

        // Marks the helper's configuration metadata as platform-internal before the bean is handed
        // to the container.
        support.getConfigurationMeta().asPlatformInternal();

        return support;
    }

    @Profile("redis")
    @Bean("hccp.platform.serviceContainer.sequenceGenerator.redis")
    public SequenceGenerator platformSequenceGeneratorViaRedis() throws ConfigurationNotFoundException {
        RedisSequenceGenerator sg = new RedisSequenceGenerator();
        // Because this class is a proxied @Configuration, this call returns the container's
        // lettuceSupport singleton rather than a second helper.
        sg.setRedisSupport(lettuceSupport());
        return sg;
    }

    @Profile("redis")
    @Bean("hccp.platform.serviceContainer.dateTimeProvider.redis")
    public TimestampSource dateTimeProviderViaRedis() {
        return new RedisTimestampSource();
    }

    // If several of local, redis, rdbms and etcd are active together, several SequenceGenerator
    // and TimestampSource beans exist at once under distinct names.
    @Profile("rdbms")
    @Bean("hccp.platform.serviceContainer.sequenceGenerator.rdbms")
    public SequenceGenerator platformSequenceGeneratorViaRDBMS() throws ConfigurationNotFoundException {
        // opsJdbcTemplate carries no profile, so it is always available here; the RDBMS timestamp
        // source shares the same template.
        StoredProcSequenceGenerator sg = new StoredProcSequenceGenerator(opsJdbcTemplate());

        return sg;
    }

    @Profile("rdbms")
    @Bean("hccp.platform.serviceContainer.dateTimeProvider.rdbms")
    public TimestampSource dateTimeProviderViaRDBMS() throws ConfigurationNotFoundException {
        JdbcTimestampSource ts = new JdbcTimestampSource(opsJdbcTemplate());

        return ts;
    }


    // Registered whatever the active profiles, so every container has a trace number generator.
    @Bean("hccp.platform.serviceContainer.traceNoProvider")
    public TraceNoGenerator platformTraceNoProvider() {
        SimpleTraceNoGenerator traceNoProvider = new SimpleTraceNoGenerator();
        return traceNoProvider;
    }

    @Profile("etcd")
    @Bean("hccp.platform.serviceContainer.elementalServiceClient")
    public ElementalServiceClient elementalServiceClient() throws Exception {
        ElementalServiceClientFactory factory = new ElementalServiceClientFactory();
        // Both etcd clients read the same required etcd.endpoints value, so a missing key stops
        // context startup under this profile.
        factory.setEndpoints(environment.getRequiredProperty("etcd.endpoints"));
        return factory.createClient();
    }

    @Profile("etcd")
    @Bean("hccp.platform.serviceContainer.serviceRegistrationServiceClient")
    public ServiceRegistrationServiceClient serviceRegistrationServiceClient() throws Exception {
        ServiceRegistrationServiceClientFactory factory = new ServiceRegistrationServiceClientFactory();
        factory.setEndpoints(environment.getRequiredProperty("etcd.endpoints"));
        return factory.createClient();
    }

    @Profile("etcd")
    @Bean("hccp.platform.serviceContainer.sequenceGenerator.etcd")
    public SequenceGenerator platformSequenceGeneratorViaETCD() throws Exception {
        // This call resolves to the single etcd client bean, which the etcd timestamp source below
        // also uses.
        ServiceCoreSequenceGenerator seqGen = new ServiceCoreSequenceGenerator(elementalServiceClient());
        return seqGen;
    }

    @Profile("etcd")
    @Bean("hccp.platform.serviceContainer.dateTimeProvider.etcd")
    public TimestampSource platformDateTimeProviderViaETCD() throws Exception {
        ElementalTimestampSource dateTimeProvider = new ElementalTimestampSource(elementalServiceClient());
        return dateTimeProvider;
    }

    // Always registered; the Druid data source is located by a configuration code and path and
    // flagged platform-internal before it is returned.
    @Bean(name = "hccp.platform.service.dataSource.ops")
    public DataSource opsDataSource() throws ConfigurationNotFoundException {
        PlatformDruidDataSource dataSource = new PlatformDruidDataSource();
        dataSource.setConfigurationCode("platform.serviceContainer.opsDatasource");
        dataSource.setConfigurationPath("/平台/服务容器/OPS数据源");
        dataSource.getConfigurationMeta().asPlatformInternal();
        return dataSource;
    }

    @Bean(name = "hccp.platform.service.jdbcTemplate.ops")
    public JdbcTemplate opsJdbcTemplate() throws ConfigurationNotFoundException {
        JdbcTemplate jdbcTemplate = new JdbcTemplate();
        // opsDataSource() yields the shared data source, so template calls made inside
        // opsTransactionTemplate join that template's transaction.
        jdbcTemplate.setDataSource(opsDataSource());
        return jdbcTemplate;
    }

    @Bean(name = "hccp.platform.service.transactionManager.ops")
    public DataSourceTransactionManager opsDataSourceTransactionManager() throws ConfigurationNotFoundException {
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager();
        transactionManager.setDataSource(opsDataSource());
        return transactionManager;
    }

    @Bean(name = "hccp.platform.service.transactionTemplate.ops")
    public TransactionTemplate opsTransactionTemplate() throws ConfigurationNotFoundException {
        TransactionTemplate transactionTemplate = new TransactionTemplate();
        // Programmatic transactions over the ops data source, using the manager bean above with
        // default settings.
        transactionTemplate.setTransactionManager(opsDataSourceTransactionManager());
        return transactionTemplate;
    }

    // Created only under the ops-module-statistics-enabled profile, and writes through the shared
    // ops JdbcTemplate.
    @Profile("ops-module-statistics-enabled")
    @Bean("hccp.platform.serviceContainer.SSDR")
    public StatisticsWriter ssdr() throws ConfigurationNotFoundException {
        JdbcStatisticsWriter writer = new JdbcStatisticsWriter();
        writer.setJdbcTemplate(opsJdbcTemplate());
        return writer;
    }

    // The transaction log beside the statistics writer, through the same ops JdbcTemplate.
    @Profile("ops-module-statistics-enabled")
    @Bean("hccp.platform.serviceContainer.TXLR")
    public TransactionResultRecorder txlr() throws ConfigurationNotFoundException {
        JdbcTxLogWriter writer = new JdbcTxLogWriter();
        writer.setJdbcTemplate(opsJdbcTemplate());
        // start() runs inside the factory method, so the writer starts while the bean is created,
        // before the context finishes refreshing and before any other bean receives it.
        writer.start();
        return writer;
    }


}
