/*
 * Keeps a Lettuce Redis client and a commons-pool pool of its string connections, rebuilt from
 * each Redis configuration delivered through the DynamicConfigurable methods. refreshConfiguration
 * builds the new pair and replace swaps it in under a lock. The old pool closes at once, but its
 * client waits in the retired map until that pool has no borrowed connections. reapRetired then
 * shuts it down; it runs on every swap and on each borrow while clients wait.
 */
package org.belverex.hccp.platform.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.support.ConnectionPoolSupport;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.belverex.hccp.configuration.ConfigurationInstance;
import org.belverex.hccp.configuration.ConfigurationMeta;
import org.belverex.hccp.configuration.ConfigurationUtils;
import org.belverex.hccp.configuration.DynamicConfigurable;
import org.belverex.hccp.configuration.DynamicConfigurationSupport;
import org.belverex.hccp.configuration.platform.service.Redis;

/**
 * Redis连接池, 由Redis动态配置建立
 *
 */
public class LettuceSupport implements DynamicConfigurable {

    private final DynamicConfigurationSupport configurationSupport = new DynamicConfigurationSupport(Redis.class);

    /**
     * Both fields are volatile so borrowers see a swap without taking the replace lock; only
     * replace writes them.
     */
    private volatile RedisClient client = null;

    private volatile GenericObjectPool<StatefulRedisConnection<String, String>> pool = null;

    /**
     * Old pools whose client still awaits shutdown; concurrent because borrowing threads reap it
     * outside the lock.
     */
    private final Map<GenericObjectPool<StatefulRedisConnection<String, String>>, RedisClient> retired = new ConcurrentHashMap<>();

    public LettuceSupport(String code, String path) {
        this.configurationSupport.code(code).path(path);
    }

    /**
     * 从池中取连接, close时归还
     */
    public StatefulRedisConnection<String, String> getPooledStringConnection() throws Exception {
        if (!this.retired.isEmpty()) {
            this.reapRetired();
        }
        // Read once into a local, so a replace between the null check and borrowObject cannot
        // cause a NullPointerException.
        GenericObjectPool<StatefulRedisConnection<String, String>> current = this.pool;
        if (current == null) {
            throw new PlatformException("Redis connection pool not configured");
        }
        return current.borrowObject();
    }

    @Override
    public ConfigurationMeta getConfigurationMeta() {
        return this.configurationSupport.getConfigurationMeta();
    }

    @Override
    public void refreshConfiguration(ConfigurationInstance configuration) {
        if (!(configuration instanceof Redis)) {
            return;
        }
        Redis conf = (Redis) configuration;
        RedisClient newClient = RedisClient.create(RedisURI.create(conf.getHost(), conf.getPort()));
        GenericObjectPoolConfig<StatefulRedisConnection<String, String>> config = new GenericObjectPoolConfig<>();
        // Each size goes through getNullableInteger with the commons-pool default as second
        // argument.
        config.setMinIdle(ConfigurationUtils.getNullableInteger(conf.getPoolMinIdle(), GenericObjectPoolConfig.DEFAULT_MIN_IDLE));
        config.setMaxIdle(ConfigurationUtils.getNullableInteger(conf.getPoolMaxIdle(), GenericObjectPoolConfig.DEFAULT_MAX_IDLE));
        config.setMaxTotal(ConfigurationUtils.getNullableInteger(conf.getPoolMaxTotal(), GenericObjectPoolConfig.DEFAULT_MAX_TOTAL));
        GenericObjectPool<StatefulRedisConnection<String, String>> newPool = ConnectionPoolSupport
            .createGenericObjectPool(() -> newClient.connect(), config);
        PLOG.normal.debug("LettuceSupport.refreshConfiguration with {}:{}", conf.getHost(), conf.getPort());
        // 新池就绪后再关闭旧池
        this.replace(newClient, newPool);
    }

    @Override
    public void invalidateConfiguration() {
        // Swapping in nulls closes the pool, so later borrows throw PlatformException until the
        // next refresh.
        this.replace(null, null);
    }

    private synchronized void replace(RedisClient newClient,
        GenericObjectPool<StatefulRedisConnection<String, String>> newPool) {
        RedisClient oldClient = this.client;
        GenericObjectPool<StatefulRedisConnection<String, String>> oldPool = this.pool;
        this.pool = newPool;
        this.client = newClient;
        // Closing destroys idle connections, but borrowed ones stay usable until returned, which
        // is why the client cannot be shut down yet.
        if (oldPool != null) {
            oldPool.close();
        }
        if (oldClient != null) {
            if (oldPool != null) {
                this.retired.put(oldPool, oldClient);
            } else {
                oldClient.shutdown();
            }
        }
        this.reapRetired();
    }

    private void reapRetired() {
        for (Map.Entry<GenericObjectPool<StatefulRedisConnection<String, String>>, RedisClient> e : this.retired.entrySet()) {
            // The two-argument remove succeeds for only one thread, so a client is shut down once
            // even when borrowers and replace reap together; a pool with 2 active connections
            // stays until both return.
            if (e.getKey().getNumActive() == 0 && this.retired.remove(e.getKey(), e.getValue())) {
                e.getValue().shutdown();
            }
        }
    }
}
