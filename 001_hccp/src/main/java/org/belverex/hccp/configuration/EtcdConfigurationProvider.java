/*
 * Keeps an in-memory cache of configuration instances mirrored from etcd keys under /DATA in the
 * client namespace. connect builds the client and starts a prefix watch whose PUT and DELETE
 * events replace or invalidate cached instances. afterPropertiesSet maps each supported class name
 * to its ConfigurationAgent. configProvider registers DynamicConfigurable objects, writing an
 * unconfigured placeholder or loading the stored value, and getConfiguration serves from the cache
 * or reads etcd directly. putInstance and removeInstance run under a one-permit semaphore and
 * compare etcd revisions to decide which instance wins.
 */
package org.belverex.hccp.configuration;

import com.google.protobuf.ByteString;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.KV;
import io.etcd.jetcd.KeyValue;
import io.etcd.jetcd.Watch;
import io.etcd.jetcd.kv.GetResponse;
import io.etcd.jetcd.kv.TxnResponse;
import io.etcd.jetcd.op.Cmp;
import io.etcd.jetcd.op.CmpTarget;
import io.etcd.jetcd.op.Op;
import io.etcd.jetcd.options.GetOption;
import io.etcd.jetcd.options.PutOption;
import io.etcd.jetcd.options.WatchOption;
import io.etcd.jetcd.watch.WatchEvent;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.belverex.hccp.configuration.protos.ConfigurationProtos;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Etcd实现的动态配置提供者接口实现
 * 
 */
final class EtcdConfigurationProvider implements ConfigurationProvider, ConfigurationProviderConfigurer, DisposableBean, InitializingBean, ApplicationContextAware {
	/**
	 * 配置类名到ConfigurationAgent的映射
	 */
	private final Map<String, ConfigurationAgent> agents = new HashMap<String, ConfigurationAgent>(64);
	/**
	 * Cache keyed by instance key (class name/code); each entry carries the etcd createRevision as
	 * its version number and the modRevision as its sequence number.
	 */
	private final Map<String, ConfigurationInstance> configurationInstances = new ConcurrentHashMap<String, ConfigurationInstance>();
	private ApplicationContext applicationContext;
	private Client client;
	private KV kv;
	private Watch watch;
	private Watch.Watcher watcher = null;
	/**
	 * One-permit lock that makes the compare-then-update in putInstance and removeInstance,
	 * including the callbacks to configurables, run one at a time.
	 */
	private Semaphore lock = new Semaphore(1);
	/**
	 * Registered configurables keyed by instance key; putInstance and removeInstance notify the
	 * one whose key changed.
	 */
	private Map<String, DynamicConfigurable> configurables = new ConcurrentHashMap<>();

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Sets kv, which configProvider and getConfiguration need, so it must run before either of
	 * them. The namespace makes every key, including the watched /DATA prefix, relative to
	 * /HCCP/CONFIGURATION.
	 */
	void connect(String endpoints) {
		this.client = Client.builder().endpoints(endpoints.split(",")).namespace(EtcdConstants.namespace).build();
		this.kv = client.getKVClient();
		this.watch = client.getWatchClient();
		// Watches every key under the /DATA prefix; withPrevKV makes etcd send the previous value,
		// which the DELETE branch depends on.
		this.watcher = watch.watch(EtcdConstants.dataPrefixKey,
				WatchOption.newBuilder().withPrefix(EtcdConstants.dataPrefixKey).withPrevKV(true).build(), response -> {
					List<WatchEvent> events = response.getEvents();
					for (WatchEvent e : events) {
						try {
							KeyValue kv = e.getKeyValue();
							// A DELETE event carries no value: its meta is read from the previous
							// value. A failure in one event is logged by the catch below, and the
							// rest of the batch continues.
							KeyValue metaKv = (e.getEventType() == WatchEvent.EventType.DELETE) ? e.getPrevKV() : kv;
							ConfigurationProtos.Meta meta = ConfigurationProtos.Meta.parseFrom(metaKv.getValue().getBytes());
							// Events for classes with no registered agent are skipped; the map is
							// filled by afterPropertiesSet, so events handled before it runs are
							// ignored.
							if (!this.agents.containsKey(meta.getClassName())) {
								continue;
							}
							ConfigurationAgent agent = this.agents.get(meta.getClassName());
							// 更新配置
							if (e.getEventType() == WatchEvent.EventType.PUT && meta.getConfigured()) {
								// Reached only for a PUT of a configured meta; a PUT of an
								// unconfigured placeholder changes nothing.
								@SuppressWarnings("rawtypes")
								Class clazz = Class.forName(meta.getClassName());
								ConfigurationInstance instance = agent.deserializeConfigurationInstance(clazz, meta.getData().toByteArray());
								// putInstance compares both of these revisions against the cached
								// instance before accepting this one.
								instance.setVersionNumber(kv.getCreateRevision());
								instance.setSequenceNumber(kv.getModRevision());
								// Keyed from the meta's class and code, the same key
								// configProvider registers configurables under, so the matching
								// configurable is refreshed.
								this.putInstance(ConfigurationUtils.createInstanceKey(clazz, meta.getCode()), instance);
							}
							if (e.getEventType() == WatchEvent.EventType.DELETE) {
								// Uses the string overload, so the class is not loaded; the key
								// has the same form as on PUT. The deleted key's createRevision is
								// 0, so the previous value's is compared.
								this.removeInstance(ConfigurationUtils.createInstanceKey(meta.getClassName(), meta.getCode()),
										metaKv.getCreateRevision(), kv.getModRevision());
							}
						} catch (Throwable t) {
							CLOG.logger.warn("update/delete configuration error：" + t.getMessage(), t);
						} // end catch
					} // end for events loop.
				});
	}

	/**
	 * 更新ConfigurationInstance
	 * 
	 * @param key
	 *            配置key
	 * @param instance
	 *            配置实例
	 * @return 更新成功返回true。
	 */
	private boolean putInstance(String key, ConfigurationInstance instance) {
		// Rejects the update when the cached entry has a higher version or a higher sequence
		// number; for example, cached (5,12) against incoming (5,10) is dropped, while equal
		// revisions are accepted and notify the configurable again. The callback runs while the
		// permit is held, and the semaphore is not reentrant, so a callback must not lead back
		// into putInstance or removeInstance.
		this.lock.acquireUninterruptibly();
		try {
			ConfigurationInstance exists = this.configurationInstances.get(key);
			if (exists != null && (exists.getVersionNumber() > instance.getVersionNumber()
					|| exists.getSequenceNumber() > instance.getSequenceNumber())) {
				CLOG.logger.debug("UPDATE CI with key {} aborted, CR({},{}), MR({},{})",
						key,
						exists.getVersionNumber(), instance.getVersionNumber(),
						exists.getSequenceNumber(), instance.getSequenceNumber()
				);
				return false;
			}
			this.configurationInstances.put(key, instance);
			DynamicConfigurable config = this.configurables.get(key);
			if (config != null) {
				config.refreshConfiguration(instance);
			}
		} finally {
			this.lock.release();
		}
		return true;
	}

	/**
	 * 删除配置实例
	 * 
	 * @param key
	 *            配置key
	 * @param createRevision 删除操作建立版本号
	 * @param modifyRevision 删除操作修改版本号
	 * @return 删除成功返回true。
	 */
	private boolean removeInstance(String key, long createRevision, long modifyRevision) {
		this.lock.acquireUninterruptibly();
		try {
			ConfigurationInstance exists = this.configurationInstances.get(key);
			// Nothing cached for the key counts as a successful removal.
			if (exists == null) {
				return true;
			}
			// Same rule as putInstance; for example, a key recreated at createRevision 30 and
			// already cached is kept when a delete of the older value with createRevision 10
			// arrives late.
			if (exists.getVersionNumber() > createRevision || exists.getSequenceNumber() > modifyRevision) {
				CLOG.logger.debug("DELETE CI with key {} aborted, CR({},{}), MR({},{})",
						key,
						exists.getVersionNumber(), createRevision,
						exists.getSequenceNumber(), modifyRevision
				);
				return false;
			}
			// The instance stays in configurationInstances and is only marked deleted; each step
			// has its own catch, so a failure in markDeleted still lets the configurable be
			// invalidated.
			try {
				exists.markDeleted();
			} catch (Throwable t) {
				CLOG.logger.warn("delete configuration instance {} error {}", key, t.getMessage());
				CLOG.logger.warn(t.getMessage(), t);
			}
			try {
				DynamicConfigurable config = this.configurables.get(key);
				if (config != null) {
					config.invalidateConfiguration();
				}
			} catch (Throwable t) {
				CLOG.logger.warn("invalidate configuration instance {} error {}", key, t.getMessage());
				CLOG.logger.warn(t.getMessage(), t);
			}
		} finally {
			this.lock.release();
		}
		return true;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Maps every class each agent supports by name; when two agents support the same class,
		// the one iterated last wins.
		Map<?, ?> beans = this.applicationContext.getBeansOfType(ConfigurationAgent.class);
		if (beans != null) {
			for (Object object : beans.values()) {
				ConfigurationAgent agent = (ConfigurationAgent) object;
				Class[] typeArray = agent.getSupportingClasses();
				for (Class clazz : typeArray) {
					this.agents.put(clazz.getName(), agent);
				}
			}
		}
	}

	@Override
	public void configProvider(Collection<DynamicConfigurable> configurables) {
		// A null collection is ignored; items with no meta or no agent for their class are skipped
		// and never registered.
		if (configurables != null) {
			for (DynamicConfigurable item : configurables) {
				ConfigurationMeta meta = item.getConfigurationMeta();
				if (meta == null) {
					continue;
				}
				@SuppressWarnings("rawtypes")
				Class clazz = meta.getConfigurationClass();
				String className = meta.getConfigurationClass().getName();
				if (!this.agents.containsKey(className)) {
					continue;
				}
				ConfigurationAgent agent = this.agents.get(className);
				// The storage key addresses etcd, relative to the client namespace, while the
				// instance key addresses the cache and the configurables. The item is registered
				// before the etcd call, so later watch events refresh it even if this load fails.
				String storageKey = ConfigurationUtils.createStorageKey(meta.getApplicationId(), clazz, meta.getCode());
				String instanceKey = ConfigurationUtils.createInstanceKey(clazz, meta.getCode());
				this.configurables.put(instanceKey, item);
				ByteSequence keySequence = ByteSequence.from(storageKey, StandardCharsets.UTF_8);
				try {
					ConfigurationProtos.Meta.Builder builder = ConfigurationProtos.Meta.newBuilder();
					builder.setPath(meta.getPath());
					builder.setClassName(className);
					builder.setCode(meta.getCode());
					builder.setData(ByteString.EMPTY);
					builder.setConfigured(false);
					ByteSequence valueSequence = ByteSequence.from(builder.build().toByteArray());

					// 不存在时写入未配置的Meta，已存在时读取当前值
					CompletableFuture<TxnResponse> future = this.kv.txn()
							.If(new Cmp( keySequence, Cmp.Op.EQUAL, CmpTarget.version(0)))
							.Then(Op.put(keySequence, valueSequence, PutOption.DEFAULT))
							.Else(Op.get(keySequence, GetOption.DEFAULT))
							.commit();
					// Blocks until the transaction commits; success means the key was absent and
					// the placeholder was written, so there is nothing to load.
					TxnResponse rsp = future.get();
					if (rsp.isSucceeded()) {
						continue;
					}

					// On the else branch the get result holds the value already stored.
					List<GetResponse> responses = rsp.getGetResponses();
					if (responses == null || responses.size() == 0) {
						CLOG.logger.error("Oooops(1) {}", instanceKey);
						continue;
					}
					GetResponse response = responses.get(0);
					KeyValue value = response.getKvs().get(0);
					ByteSequence data = value.getValue();
					if (data == null) {
						CLOG.logger.error("Oooops(2) {}", instanceKey);
						continue;
					}
					ConfigurationProtos.Meta meta2 = ConfigurationProtos.Meta.parseFrom(data.getBytes());
					// An existing unconfigured placeholder leaves the item without an instance
					// until a watch PUT with a configured meta arrives.
					if (meta2.getConfigured()) {
						ConfigurationInstance instance = agent.deserializeConfigurationInstance(clazz, meta2.getData().toByteArray());
						if (instance == null) {
							CLOG.logger.error("Oooops(3) {}", instanceKey);
							continue;
						}
						instance.setVersionNumber(value.getCreateRevision());
						instance.setSequenceNumber(value.getModRevision());
						CLOG.logger.debug("putConfigurationInstance when startup for:"+storageKey);
						// Goes through putInstance, so an instance already cached with newer
						// revisions is kept, and otherwise the item is refreshed immediately.
						this.putInstance(instanceKey, instance);
					}
				} catch (Throwable t) {
					// Errors are logged per item, so one failure does not stop the remaining
					// items.
					CLOG.logger.error("error with {}", className);
					CLOG.logger.error(t.getMessage(), t);
				}
			}
		}
	}

	@Override
	public void destroy() throws Exception {
		// Closes the watcher before the client; close errors are swallowed so that both are
		// attempted.
		if (this.watcher != null) {
			try {
				this.watcher.close();
			} catch (Throwable ignore) {
			}
		}
		if (this.client != null) {
			try {
				this.client.close();
			} catch (Throwable ignore) {
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getConfiguration(String application, Class<T> clazz, String code) throws ConfigurationNotFoundException {
		// The application argument is used only for the etcd lookup; the cache key is class and
		// code alone, so a cached instance is returned whichever application is asked for.
		String instanceKey = ConfigurationUtils.createInstanceKey(clazz, code);
		if (this.configurationInstances.containsKey(instanceKey)) {
			ConfigurationInstance configurationInstance = this.configurationInstances.get(instanceKey);
			// A cached instance whose class is not assignable to clazz is reported as not found
			// rather than failing with a cast error.
			if (!clazz.isAssignableFrom(configurationInstance.getClass())) {
				throw new ConfigurationNotFoundException(String.format("%s not a subclass of %s", configurationInstance.getClass().getName(), clazz.getName()));
			}
			return (T) configurationInstance;
		}
		// Without an agent the data cannot be deserialized, so the lookup fails before contacting
		// etcd.
		if (!this.agents.containsKey(clazz.getName())) {
			throw new ConfigurationNotFoundException(clazz.getName());
		}
		ConfigurationAgent agent = this.agents.get(clazz.getName());
		String storageKey = ConfigurationUtils.createStorageKey(application, clazz, code);
		ByteSequence storageKeySequence = ByteSequence.from(storageKey, StandardCharsets.UTF_8);
		try {
			CompletableFuture<GetResponse> future = this.kv.get(storageKeySequence);
			GetResponse response = future.get();
			// A count of 0 means the key does not exist in etcd.
			if (response == null || response.getCount() == 0) {
				throw new ConfigurationNotFoundException(clazz.getName());
			}
			KeyValue value = response.getKvs().get(0);
			ByteSequence data = value.getValue();
			if (data == null) {
				throw new ConfigurationNotFoundException(String.format("BAD configuration value for [%s]", clazz.getName()));
			}
			ConfigurationProtos.Meta meta = ConfigurationProtos.Meta.parseFrom(data.getBytes());
			// An unconfigured placeholder holds no configuration.
			if (!meta.getConfigured()) {
				throw new ConfigurationNotFoundException(String.format("[%s] not configured", storageKey));
			}
			ConfigurationInstance instance = agent.deserializeConfigurationInstance(clazz, meta.getData().toByteArray());
			if (instance == null) {
				throw new ConfigurationNotFoundException(clazz.getName());
			}
			instance.setVersionNumber(value.getCreateRevision());
			instance.setSequenceNumber(value.getModRevision());
			// Stored without the lock; a cached instance with newer revisions is kept, and no
			// configurable is refreshed.
			this.configurationInstances.merge(instanceKey, instance, (exists, loaded) ->
					(exists.getVersionNumber() > loaded.getVersionNumber()
							|| exists.getSequenceNumber() > loaded.getSequenceNumber()) ? exists : loaded);
			return (T) instance;
		} catch (ConfigurationNotFoundException e) {
			throw e;
		} catch (Throwable e) {
			throw new ConfigurationNotFoundException(String.format("load configuration for [%s] error: %s", clazz.getName(), e.getMessage()), e);
		}
	}
}
