/*
 * Implements RuntimeManager on Redis. It reads services, instances and listeners from sets,
 * hashes, lists and plain string keys, and writes online and offline requests as commands into a
 * per-instance list. Each public method opens its own UTF-8 string connection, closes it with
 * try-with-resources, and rethrows any Throwable as ManagementException with the same message.
 * Instance lookups go through loadInstanceMeta, which takes an entry from instanceCache when
 * present and otherwise reads two hashes. Either way it then reloads status and listeners from
 * Redis.
 */
package org.belverex.hccp.management.redis;

import com.lambdaworks.redis.RedisClient;
import com.lambdaworks.redis.RedisConnection;
import com.lambdaworks.redis.RedisURI;
import com.lambdaworks.redis.codec.Utf8StringCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.management.common.BasicServiceMeta;
import org.belverex.hccp.management.common.MLOG;
import org.belverex.hccp.management.common.ManagementException;
import org.belverex.hccp.management.common.RuntimeManager;
import org.belverex.hccp.management.common.ServiceInstanceMetaWithStatus;
import org.belverex.hccp.management.common.ServiceInstanceStatus;
import org.belverex.hccp.management.common.ServiceListenerMetaWithStatus;
import org.belverex.hccp.management.common.ServiceMeta;

final class RedisRuntimeManager implements RuntimeManager {
	private final RedisClient redisClient;
	/**
	 * ConcurrentHashMap rejects null keys, so looking up a null instance id throws
	 * NullPointerException, which callers wrap as ManagementException.
	 */
	private Map<String, ServiceInstanceMetaWithStatus> instanceCache = new ConcurrentHashMap<>(64);

	RedisRuntimeManager(String serviceHost, int servicePort) {
		// The client is created once here; each operation then opens and closes its own connection
		// on it.
		this.redisClient = RedisClient.create(RedisURI.create(serviceHost, servicePort));
	}

	@Override
	public ServiceInstanceMetaWithStatus loadServiceInstanceMetaWithStatus(String instanceId) {
		try (RedisConnection<String, String> conn = redisClient.connect(new Utf8StringCodec())) {
			// The id is first passed through a.a, and loadInstanceMeta uses the result both as the
			// cache key and as the Redis hash key. With cloneIt true, the caller gets a copy, so
			// the refresh of status and listeners never touches the cached object.
			return loadInstanceMeta(conn, a.a(instanceId), true);
		} catch (Throwable throwable) {
			// Besides Redis errors, this also wraps number parsing failures from the status hash.
			// A null result, meaning the instance could not be read, is returned as is.
			throw new ManagementException(throwable.getMessage(), throwable);
		}
	}

	@Override
	public ServiceListenerMetaWithStatus loadServiceListenerMetaWithStatus(String instanceId, String listenerName) {
		try (RedisConnection<String, String> conn = redisClient.connect(new Utf8StringCodec())) {
			// Unlike the instance lookup, the instance id is used here without converting it
			// through a.a.
			return loadServiceListener(conn, instanceId, listenerName);
		} catch (Throwable throwable) {
			throw new ManagementException(throwable.getMessage(), throwable);
		}
	}

	@Override
	public List<ServiceMeta> listServices() {
		List<ServiceMeta> list = new ArrayList<>();
		try (RedisConnection<String, String> conn = redisClient.connect(new Utf8StringCodec())) {
			// the names of all services are kept in one set
			String templateServiceMetaKey = "HCCP:MANAGEMENT:SERVICE:SET";
			// SMEMBERS on a missing key yields an empty set, so with no services the result is an
			// empty list.
			Set<String> serviceNames = conn.smembers(templateServiceMetaKey);
			for (String serviceName : serviceNames) {
				BasicServiceMeta serviceMeta = new BasicServiceMeta(serviceName);
				list.add(serviceMeta);

				String templateServiceInstanceSetKey = a.c(serviceName);
				Set<String> instanceIds = conn.smembers(templateServiceInstanceSetKey);
				if(instanceIds != null) {
					for (String instanceId : instanceIds) {
						// cloneIt is false here, so a cached instance is refreshed in place.
						// Instances that fail to load are skipped, and a service can end up with
						// no instances.
						ServiceInstanceMetaWithStatus instance = loadInstanceMeta(conn, instanceId, false);
						if (instance != null) {
							serviceMeta.addInstance(instance);
						}
					}
				}
			}
		} catch (Throwable throwable) {
			throw new ManagementException(throwable.getMessage(), throwable);
		}
		return list;
	}

	private ServiceInstanceMetaWithStatus loadInstanceMeta(RedisConnection<String, String> conn, String instanceId,
			boolean cloneIt) {
		ServiceInstanceMetaWithStatus serviceInstanceMeta = null;
		// A cache hit skips both hash reads but still falls through to the status and listener
		// reload below.
		if (instanceCache.containsKey(instanceId)) {
			serviceInstanceMeta = instanceCache.get(instanceId);
			if (cloneIt) {
				serviceInstanceMeta = serviceInstanceMeta.copy();
			}
		} else {
			// Redis answers HGETALL on a missing key with an empty hash, so an absent instance is
			// rejected by the META check below.
			Map<String, String> serviceInstanceCacheMap = conn.hgetall(instanceId);
			if (serviceInstanceCacheMap == null) {
				MLOG.logger.warn("ServiceInstance key is exist, but the Map is null for:" + instanceId);
				return null;
			} else {
				// The instance hash only points, through its META field, to a second hash that
				// holds the descriptive fields.
				String serviceInstanceMetaKey = serviceInstanceCacheMap.get("META");
				if (serviceInstanceMetaKey == null) {
					MLOG.logger.warn("ServiceInstanceMeta key is null");
					return null;
				} else if (conn.exists(serviceInstanceMetaKey) > 0) {
					Map<String, String> serviceInstanceMetaMap = conn.hgetall(serviceInstanceMetaKey);
					if (serviceInstanceMetaMap == null) {
						MLOG.logger
								.warn("ServiceInstanceMeta key is exist, but the Map is null for:" + serviceInstanceMetaKey);
						return null;
					}
					serviceInstanceMeta = new ServiceInstanceMetaWithStatus();
					// trimToEmpty turns absent or blank fields into empty strings, so none of
					// these setters receives null.
					serviceInstanceMeta.setId(StringUtils.trimToEmpty(serviceInstanceMetaMap.get("ID")));
					serviceInstanceMeta.setName(StringUtils.trimToEmpty(serviceInstanceMetaMap.get("NAME")));
					serviceInstanceMeta.setDescription(StringUtils.trimToEmpty(serviceInstanceMetaMap.get("DESCRIPTION")));
					serviceInstanceMeta.setLocation(StringUtils.trimToEmpty(serviceInstanceMetaMap.get("LOCATION")));
					serviceInstanceMeta.setTag(StringUtils.trimToEmpty(serviceInstanceMetaMap.get("TAG")));
					serviceInstanceMeta.setInstanceId(StringUtils.trimToEmpty(serviceInstanceMetaMap.get("INSTANCE_ID")));
					serviceInstanceMeta.setLinkAddress(StringUtils.trimToEmpty(serviceInstanceMetaMap.get("LINK_ADDRESS")));
					serviceInstanceMeta.setLinkPort(StringUtils.trimToEmpty(serviceInstanceMetaMap.get("LINK_PORT")));
					serviceInstanceMeta.setContainer(StringUtils.trimToEmpty(serviceInstanceMetaMap.get("CONTAINER")));
				}
			}
		}

		if (serviceInstanceMeta != null) {
			// Status and listeners are keyed by the INSTANCE_ID field read from the meta hash, not
			// by the id this method was given.
			loadInstanceStatus(conn, serviceInstanceMeta.getInstanceId(), serviceInstanceMeta.getStatus());
			loadServiceListeners(conn, serviceInstanceMeta);
		}

		return serviceInstanceMeta;
	}

	private void loadServiceListeners(RedisConnection<String, String> conn, ServiceInstanceMetaWithStatus serviceMeta) {
		String instanceListenersKey = a.g(serviceMeta.getInstanceId());
		// The listeners are cleared first so that reloading a cached object does not add
		// duplicates.
		serviceMeta.clearListeners();
		if (conn.exists(instanceListenersKey) > 0) {
			// The range 0 to -1 takes the whole list.
			List<String> localKeys = conn.lrange(instanceListenersKey, 0, -1);
			if (localKeys != null) {
				for (String localKey : localKeys) {
					// Each list entry is mapped to a listener name by a.h. Names that are blank
					// after trimming are skipped.
					String listenerName = a.h(localKey);
					listenerName = StringUtils.trimToNull(listenerName);
					if (listenerName != null) {
						ServiceListenerMetaWithStatus listener = loadServiceListener(conn, serviceMeta.getInstanceId(),
								listenerName);
						if (listener != null) {
							serviceMeta.addServiceListener(listener);
						}
					}
				}
			}
		}
	}

	private ServiceListenerMetaWithStatus loadServiceListener(RedisConnection<String, String> conn, String instanceId,
	                                                          String listenerName) {
		// Two keys are read: a hash with ID, NAME and DESCRIPTION, and a plain string holding the
		// listener's status.
		String listenerCacheKey = a.b(instanceId, listenerName);
		String listenerStatusKey = a.c(instanceId, listenerName);

		// A missing listener hash comes back empty, not null, so a listener whose fields are all
		// null is still returned. Unlike the instance fields, these values are not trimmed.
		Map<String, String> map = conn.hgetall(listenerCacheKey);
		if (map == null) {
			return null;
		}
		ServiceListenerMetaWithStatus listener = new ServiceListenerMetaWithStatus();
		listener.setId(map.get("ID"));
		listener.setName(map.get("NAME"));
		listener.setDescription(map.get("DESCRIPTION"));
		String status = conn.get(listenerStatusKey);
		// Only the exact string "1" sets status 1. A missing key (null) or any other value leaves
		// the default status of the new object.
		if (StringUtils.equals("1", status)) {
			listener.getStatus().setStatus(1);
		}
		return listener;
	}

	@Override
	public ServiceInstanceStatus loadServiceInstanceStatus(String instanceId) {
		// A fresh status object is used, so an instance with no status hash returns default values
		// instead of null.
		ServiceInstanceStatus status = new ServiceInstanceStatus();
		try (RedisConnection<String, String> conn = redisClient.connect(new Utf8StringCodec())) {
			loadInstanceStatus(conn, instanceId, status);
			return status;
		} catch (Throwable throwable) {
			throw new ManagementException(throwable.getMessage(), throwable);
		}
	}

	private void loadInstanceStatus(RedisConnection<String, String> conn, String instanceId,
			ServiceInstanceStatus status) {
		String instanceStatusCacheKey = a.e(instanceId);
		if (instanceStatusCacheKey != null) {
			if (conn.exists(instanceStatusCacheKey) > 0) {
				Map<String, String> serviceInstanceStatusMap = conn.hgetall(instanceStatusCacheKey);
				if (serviceInstanceStatusMap == null) {
					MLOG.logger
							.warn("ServiceInstanceStatus key is exist, but the Map is null for:" + instanceStatusCacheKey);
					return;
				}
				if (serviceInstanceStatusMap.containsKey("STATUS")) {
					// Each field is set only if present, and absent fields keep their previous
					// values. A non-numeric value such as "on" throws NumberFormatException.
					status.setStatus(Integer.parseInt(serviceInstanceStatusMap.get("STATUS")));
				}
				if (serviceInstanceStatusMap.containsKey("ONLINE_TS")) {
					status.setOnlineTimestamp(Long.parseLong(serviceInstanceStatusMap.get("ONLINE_TS")));
				}
				if (serviceInstanceStatusMap.containsKey("LHB_TS")) {
					status.setLastHeartbeatTimestamp(Long.parseLong(serviceInstanceStatusMap.get("LHB_TS")));
				}
			}
		}
	}

	@Override
	public void offlineServiceInstance(String serviceName, String instanceId) {
		// Status is not written directly. The command string from a.d is queued for the instance,
		// and online uses a.e instead.
		String serviceInstanceStatusCacheKey = a.d(serviceName, instanceId);
		pushCommand(serviceName, instanceId, serviceInstanceStatusCacheKey);
	}

	@Override
	public void onlineServiceInstance(String serviceName, String instanceId) {
		String serviceInstanceStatusCacheKey = a.e(serviceName, instanceId);
		pushCommand(serviceName, instanceId, serviceInstanceStatusCacheKey);
	}

	@Override
	public void offlineServiceListener(String serviceName, String instanceId, String listenerName) {
		// The listener commands come from the three-argument a.a and a.b and go into the same
		// instance command list.
		String serviceListenerCacheKey = a.a(serviceName, instanceId, listenerName);
		pushCommand(serviceName, instanceId, serviceListenerCacheKey);
	}

	@Override
	public void onlineServiceListener(String serviceName, String instanceId, String listenerName) {
		String serviceListenerCacheKey = a.b(serviceName, instanceId, listenerName);
		pushCommand(serviceName, instanceId, serviceListenerCacheKey);
	}

	private void pushCommand(String serviceName, String instanceId, String commandString) {
		String commandListKey = a.key4ServiceManagementCommandList(serviceName, instanceId);
		try (RedisConnection<String, String> conn = redisClient.connect(new Utf8StringCodec())) {
			// LPUSH creates the list if it is absent and puts the newest command at its head. The
			// EXPIRE below resets the timer on every push: commands pushed at 0 s and 20 s keep
			// the list until 50 s.
			conn.lpush(commandListKey, commandString);
			// the command list expires after 30 seconds
			conn.expire(commandListKey, 30L);
		} catch (Throwable throwable) {
			throw new ManagementException(throwable.getMessage(), throwable);
		}
	}

}
