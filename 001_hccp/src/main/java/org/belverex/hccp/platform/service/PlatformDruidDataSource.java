package org.belverex.hccp.platform.service;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.configuration.ConfigurationInstance;
import org.belverex.hccp.configuration.ConfigurationMeta;
import org.belverex.hccp.configuration.ConfigurationUtils;
import org.belverex.hccp.configuration.DynamicConfigurable;
import org.belverex.hccp.configuration.DynamicConfigurationSupport;
import org.belverex.hccp.configuration.platform.service.JdbcConnection;
import org.belverex.hccp.platform.common.PLOG;

/**
 * Connection pool whose settings come from a JdbcConnection configuration and can be replaced at
 * runtime through refreshConfiguration.
 */
public class PlatformDruidDataSource extends DruidDataSource implements DynamicConfigurable {
	private boolean enabled;
	// Raised each time new settings are in place; a connection keeps the value it was made under
	private volatile int settingsVersion;
	private final ThreadLocal<Integer> connectionSettingsVersion = new ThreadLocal<Integer>();
	private DynamicConfigurationSupport configurationSupport = new DynamicConfigurationSupport(JdbcConnection.class);
	
	@Override
	final public ConfigurationMeta getConfigurationMeta() {
		return configurationSupport.getConfigurationMeta();
    }

	@Override
	final public void refreshConfiguration(ConfigurationInstance configurationInstance) {
		// Null or any other configuration type is ignored, and the current settings stay in place.
		if(configurationInstance == null || !(configurationInstance instanceof JdbcConnection))
			return;
		JdbcConnection conf = (JdbcConnection)configurationInstance;
		// Druid refuses a new url/username once the pool has started, and refuses to restart it
		// while connections are borrowed. The pool is disabled first: new callers fail, and borrowed
		// connections are discarded as they come back. Once none is borrowed, the rest runs under the
		// pool's own lock, so no getConnection or init comes in between.
		this.setEnable(false);
		try {
			for(;;) {
				lock.lock();
				if(this.getActiveCount() == 0)
					break;
				lock.unlock();
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			throw new ServiceException("PlatformDruidDataSource refresh interrupted", e);
		}
		try {
			boolean started = this.isInited();
			if(started)
				this.restart();
			this.setDriverClassName(conf.getDriverClassName());
			this.setUrl(conf.getUri());
			this.setUsername(conf.getUserName());
			this.setPassword(conf.getPassword());
			// A null pool size falls back to 4 initial and 8 maximum active connections.
			this.setInitialSize(ConfigurationUtils.getNullableInteger(conf.getPoolInitialSize(), 4));
			this.setMaxActive(ConfigurationUtils.getNullableInteger(conf.getPoolMaxActive(), 8));
			String validationQuery = StringUtils.trimToNull(conf.getValidationQuery());
			// A blank or whitespace-only query falls back to "select 1", because the constructor turns
			// on testing at borrow, at return and while idle.
			if(validationQuery == null)
				validationQuery = "select 1";
			this.setValidationQuery(validationQuery);
			PLOG.normal.debug(new StringBuilder("PlatformDruidDataSource.refreshConfiguration with url:").append(conf.getUri()).toString());
			settingsVersion++;
			this.setEnable(true);
			// A restarted pool starts again at once, so a caller still waiting for a connection of
			// the old pool gets one of the new pool.
			if(started)
				this.init();
		} catch (SQLException e) {
			throw new ServiceException("PlatformDruidDataSource restart error: " + e.getMessage(), e);
		} finally {
			lock.unlock();
		}
    }
	
	/**
	 * The creator thread of a restarted pool may still be making a connection on the old settings:
	 * such a connection is refused here, and the creator closes it. The check holds the pool's lock,
	 * as refreshConfiguration does, so no restart comes between the check and the put.
	 */
	@Override
	protected boolean put(PhysicalConnectionInfo physicalConnectionInfo) {
		lock.lock();
		try {
			return connectionSettingsVersion.get() == settingsVersion && super.put(physicalConnectionInfo);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public PhysicalConnectionInfo createPhysicalConnection() throws SQLException {
		connectionSettingsVersion.set(settingsVersion);
		return super.createPhysicalConnection();
	}

	public final void setConfigurationPath(String path){
		configurationSupport.setConfigurationPath(path);
	}
	
	public final void setConfigurationCode(String code){
		configurationSupport.setConfigurationCode(code);
	}
	
	@Override
	final public void invalidateConfiguration() {
		this.setEnable(false);
	}
	
	/**
	 * Starts disabled, and only refreshConfiguration enables it. Idle checks run every 60000 ms,
	 * and connections idle for 300000 ms (5 minutes) can be evicted. Up to 20 prepared statements
	 * are pooled per connection.
	 */
	public PlatformDruidDataSource() {
		super();
		this.setEnable(false);
		this.setTestWhileIdle(true);
		this.setTestOnBorrow(true);
		this.setTestOnReturn(true);
		this.setTimeBetweenEvictionRunsMillis(60000);
		this.setMinEvictableIdleTimeMillis(300000);
		this.setPoolPreparedStatements(true);
		this.setMaxPoolPreparedStatementPerConnectionSize(20);
	}
}
