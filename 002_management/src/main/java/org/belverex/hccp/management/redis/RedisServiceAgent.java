/*
 * Registers one managed service instance in Redis, keeps it marked alive, consumes management
 * commands addressed to it, and picks a peer link for a service id. online writes the instance's
 * meta, status and listener entries in one pipelined batch. It then starts a 2-second heartbeat
 * through reportAlive and one thread that blocks on the instance's command list and hands each
 * entry to message, which passes matching commands to the management command listener. The ALIVE
 * key expires after 5 seconds, and findServiceLink skips any instance whose a.f key no longer
 * exists. offline stops the heartbeat before deleting the instance keys.
 */
package org.belverex.hccp.management.redis;

import com.lambdaworks.redis.KeyValue;
import com.lambdaworks.redis.LettuceFutures;
import com.lambdaworks.redis.RedisAsyncConnection;
import com.lambdaworks.redis.RedisClient;
import com.lambdaworks.redis.RedisConnection;
import com.lambdaworks.redis.RedisFuture;
import com.lambdaworks.redis.RedisURI;
import com.lambdaworks.redis.codec.Utf8StringCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.management.common.AbstractManagedServiceAgent;
import org.belverex.hccp.management.common.MLOG;
import org.belverex.hccp.management.common.ManagementCommandServiceInstanceOffline;
import org.belverex.hccp.management.common.ManagementCommandServiceInstanceOnline;
import org.belverex.hccp.management.common.ManagementCommandServiceListenerOffline;
import org.belverex.hccp.management.common.ManagementCommandServiceListenerOnline;
import org.belverex.hccp.management.common.ManagementException;
import org.belverex.hccp.management.common.ServiceInstanceMeta;
import org.belverex.hccp.management.common.ServiceLink;
import org.belverex.hccp.management.common.ServiceListenerMeta;

/**
 * Each agent holds one RedisClient and opens a fresh connection per operation, closed by
 * try-with-resources. The two executors and linkScores are the only state kept between calls.
 */
final class RedisServiceAgent extends AbstractManagedServiceAgent {
	private final RedisClient redisClient;
	private ScheduledExecutorService reportScheduler = null;
	private ExecutorService commandExecutor = null;
	
	/**
	 * Per-instance-id counters that findServiceLink hands out as link scores. The concurrent map
	 * lets lookups from different threads share and advance the same counter.
	 */
	private Map<String,AtomicLong> linkScores = new ConcurrentHashMap<String,AtomicLong>();
	
	/**
	 * Only builds the client from host and port; no connection is opened until a method needs one.
	 */
	RedisServiceAgent(String host,int port){
		redisClient = RedisClient.create(RedisURI.create(host, port));
	}
	
	/**
	 * Registration failures surface as ManagementException: one thrown inside is rethrown
	 * unchanged and any other Throwable is wrapped. Because of this, the scheduler and the command
	 * thread start only after the whole registration batch has completed.
	 */
	@Override
	public void online() {
		ServiceInstanceMeta managedServiceInstanceMeta = getManagedServiceInstanceMeta();
		try (RedisConnection<String, String> conn = redisClient.connect(new Utf8StringCodec())){
			try (RedisAsyncConnection<String, String> aconn = redisClient.connectAsync(new Utf8StringCodec());){
				List<RedisFuture<?>> futures = null;
				// Redis TIME returns two strings, seconds and microseconds. Only the seconds are
				// stored as ONLINE_TS and LHB_TS, so these timestamps come from the server clock
				// rather than this host's.
				List<String> timestamps = conn.time();
				if( timestamps == null || timestamps.size()!=2){
					throw new ManagementException("Get Timestamp from redis error");
				}
				String timestamp = timestamps.get(0);
				// With auto-flush off, every command below is only queued and returns its future
				// at once; nothing reaches Redis until flushCommands sends the whole batch.
				aconn.setAutoFlushCommands(false);
				futures = new ArrayList<RedisFuture<?>>(32);
				String serviceInstanceKey = a.a(managedServiceInstanceMeta.getInstanceId());
				String serviceInstanceMetaKey = a.d(managedServiceInstanceMeta.getInstanceId());
				String serviceInstanceStatusKey = a.e(managedServiceInstanceMeta.getInstanceId());
				String serviceInstanceInstanceIdSetKey = a.c(managedServiceInstanceMeta.getId());
				String serviceInstanceServiceListenerListKey = a.g(managedServiceInstanceMeta.getInstanceId());
				futures.add(aconn.sadd("HCCP:MANAGEMENT:SERVICE:SET", managedServiceInstanceMeta.getId()));
				futures.add(aconn.sadd(serviceInstanceInstanceIdSetKey,serviceInstanceKey));
				futures.add(aconn.hset(serviceInstanceKey,"META",serviceInstanceMetaKey));
				futures.add(aconn.hset(serviceInstanceKey,"STATUS",serviceInstanceStatusKey));
				futures.add(aconn.hset(serviceInstanceMetaKey,"ID",managedServiceInstanceMeta.getId()));
				futures.add(aconn.hset(serviceInstanceMetaKey,"NAME",managedServiceInstanceMeta.getName()));
				futures.add(aconn.hset(serviceInstanceMetaKey,"DESCRIPTION",managedServiceInstanceMeta.getDescription()));
				futures.add(aconn.hset(serviceInstanceMetaKey,"LOCATION",managedServiceInstanceMeta.getLocation()));
				futures.add(aconn.hset(serviceInstanceMetaKey,"TAG",managedServiceInstanceMeta.getTag()));
				futures.add(aconn.hset(serviceInstanceMetaKey,"INSTANCE_ID",managedServiceInstanceMeta.getInstanceId()));
				futures.add(aconn.hset(serviceInstanceMetaKey,"LINK_ADDRESS",managedServiceInstanceMeta.getLinkAddress()));
				futures.add(aconn.hset(serviceInstanceMetaKey,"LINK_PORT",managedServiceInstanceMeta.getLinkPort()));
				futures.add(aconn.hset(serviceInstanceMetaKey,"LINK_DISABLED",String.valueOf(managedServiceInstanceMeta.isLinkDisabled())));
				futures.add(aconn.hset(serviceInstanceMetaKey,"SERVICE_LISTENER_LIST",serviceInstanceServiceListenerListKey));
				futures.add(aconn.hset(serviceInstanceMetaKey,"CONTAINER",managedServiceInstanceMeta.getContainer()));
				futures.add(aconn.hset(serviceInstanceStatusKey,"STATUS","1"));
				futures.add(aconn.hset(serviceInstanceStatusKey,"ONLINE_TS",timestamp));
				futures.add(aconn.hset(serviceInstanceStatusKey,"LHB_TS",timestamp));
				
				// The listener list is deleted before being refilled so entries from an earlier
				// run do not survive. Since lpush prepends, the list ends up in reverse order of
				// listServiceListener.
				futures.add(aconn.del(serviceInstanceServiceListenerListKey));
				for(ServiceListenerMeta serviceListenerMeta : managedServiceInstanceMeta.listServiceListener()){
					String serviceListenerKey = a.a(managedServiceInstanceMeta.getInstanceId(),serviceListenerMeta.getId());
					String serviceListenerMetaKey = a.b(managedServiceInstanceMeta.getInstanceId(),serviceListenerMeta.getId());
					String serviceListenerDisabledKey = a.c(managedServiceInstanceMeta.getInstanceId(),serviceListenerMeta.getId());
					futures.add(aconn.lpush(serviceInstanceServiceListenerListKey,serviceListenerKey));
					futures.add(aconn.hset(serviceListenerMetaKey,"ID",serviceListenerMeta.getId()));
					futures.add(aconn.hset(serviceListenerMetaKey,"NAME",serviceListenerMeta.getName()));
					futures.add(aconn.hset(serviceListenerMetaKey,"DESCRIPTION",serviceListenerMeta.getDescription()));
					// Each listener's a.c key starts at "1" here, the same value
					// onlineServiceListener writes; offline and offlineServiceListener write "0".
					futures.add(aconn.set(serviceListenerDisabledKey,"1"));
				}
				String lhbKey = a.f(managedServiceInstanceMeta.getInstanceId());
				// The ALIVE key gets a 5-second expiry and reportAlive renews it every 2 seconds,
				// so it lapses only after two consecutive beats are missed.
				futures.add(aconn.set(lhbKey,"ALIVE"));
				futures.add(aconn.expire(lhbKey, 5));
				//一次性发送已缓存的命令
				aconn.flushCommands();
				boolean status = false;
				int retryCount = 0;
				RedisFuture<?>[] farray = futures.toArray(new RedisFuture<?>[futures.size()]);
				// The same futures are awaited up to three times, 5 seconds each, giving the batch
				// up to 15 seconds. Commands are not resent, only waited on again.
				while( retryCount < 3 ){
					retryCount = retryCount+1;
					status = LettuceFutures.awaitAll(5, TimeUnit.SECONDS, farray);
					if(status){
						break;
					}
				}
				if(!status){
					throw new ManagementException("Send Service Online Data error");
				}
				
			}
		}catch(ManagementException m){
			throw m;
		}catch(Throwable e){
			throw new ManagementException(e.getMessage(),e);
		}
		// A new single-thread scheduler is created on each call, and the first heartbeat runs 2
		// seconds after registration.
		reportScheduler = Executors.newScheduledThreadPool(1);
		reportScheduler.scheduleAtFixedRate(new Runnable(){
			@Override
			public void run() {
				// Catching everything keeps the periodic task alive, since a
				// ScheduledExecutorService cancels later runs of a task that throws.
				try{
					RedisServiceAgent.this.reportAlive();
				}catch(Throwable e){
					MLOG.logger.warn(e.getMessage(),e);
				}
			}
		}, 2, 2, TimeUnit.SECONDS);
		// The command consumer is started only once per agent, even if online is called again.
		if( commandExecutor == null ){
		commandExecutor = Executors.newFixedThreadPool(1);
		commandExecutor.submit(new Runnable(){
			@Override
			public void run() {
				String key4List = a.key4ServiceManagementCommandList(RedisServiceAgent.this.getManagedServiceInstanceMeta().getId(),RedisServiceAgent.this.getManagedServiceInstanceMeta().getInstanceId());
				while( true ){
					// A connection is opened for each poll. brpop blocks up to 3 seconds and
					// yields null on timeout, and the loop simply polls again. Any error is logged
					// and the loop retries, so this thread never returns.
					try( RedisConnection<String, String> conn = redisClient.connect(new Utf8StringCodec()) ){
						KeyValue<String, String> pop = conn.brpop(3, key4List);
						if(pop==null){	
							continue;
						}
						// The popped list key is passed as the channel, which is why message
						// checks it against the command list prefix.
						RedisServiceAgent.this.message(pop.key, pop.value);
					}catch(Throwable e){
						MLOG.logger.warn(e.getMessage(),e);
					}
				}
			}
		});
		}
		
	}

	/**
	 * The heartbeat is stopped and awaited first; a reportAlive run that finished after the
	 * deletes would write the STATUS hash fields and the ALIVE key back. Errors in this method are
	 * logged, not thrown.
	 */
	@Override
	public void offline() {
		reportScheduler.shutdown();
		try{
			reportScheduler.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		}catch(InterruptedException e){
			Thread.currentThread().interrupt();
		}
		reportScheduler = null;
		ServiceInstanceMeta managedServiceInstanceMeta = getManagedServiceInstanceMeta();
		try(RedisAsyncConnection<String, String> aconn = redisClient.connectAsync(new Utf8StringCodec())){
			aconn.setAutoFlushCommands(false);
			List<RedisFuture<?>> futures = new ArrayList<RedisFuture<?>>(8);
			String serviceInstanceKey = a.a(managedServiceInstanceMeta.getInstanceId());
			String serviceInstanceMetaKey = a.d(managedServiceInstanceMeta.getInstanceId());
			String serviceInstanceStatusKey = a.e(managedServiceInstanceMeta.getInstanceId());
			String serviceInstanceInstanceIdSetKey = a.c(managedServiceInstanceMeta.getId());
			String LhbKey = a.f(managedServiceInstanceMeta.getInstanceId());
			futures.add(aconn.srem(serviceInstanceInstanceIdSetKey, serviceInstanceKey));
			futures.add(aconn.del(serviceInstanceKey));
			futures.add(aconn.del(serviceInstanceMetaKey));
			futures.add(aconn.del(serviceInstanceStatusKey));
			futures.add(aconn.del(LhbKey));
			
			for(ServiceListenerMeta serviceListenerMeta : managedServiceInstanceMeta.listServiceListener()){
				String serviceListenerDisabledKey = a.c(managedServiceInstanceMeta.getInstanceId(),serviceListenerMeta.getId());
				futures.add(aconn.set(serviceListenerDisabledKey,"0"));
			}
			//一次性发送已缓存的命令
			aconn.flushCommands();
			boolean status = false;
			RedisFuture<?>[] farray = futures.toArray(new RedisFuture<?>[futures.size()]);
			// Unlike online, the batch is awaited once, for up to 5 seconds.
			status = LettuceFutures.awaitAll(5, TimeUnit.SECONDS, farray);
			if(!status){
				throw new ManagementException("Send Service Alive Data error");
			}
		}catch(Throwable e){
			MLOG.logger.warn("Report Service Alive error");
			MLOG.logger.warn(e.getMessage(),e);
		}
	}

	/**
	 * Writes "1" to the listener's a.c key synchronously; any failure reaches the caller as
	 * ManagementException.
	 */
	@Override
	public void onlineServiceListener(String id) {
		ServiceInstanceMeta managedServiceInstanceMeta = getManagedServiceInstanceMeta();
		try (RedisConnection<String, String> conn = redisClient.connect(new Utf8StringCodec())){
			String serviceListenerDisabledKey = a.c(managedServiceInstanceMeta.getInstanceId(),id);
			conn.set(serviceListenerDisabledKey,"1");
		}catch(ManagementException m){
			throw m;
		}catch(Throwable e){
			throw new ManagementException(e.getMessage(),e);
		}
	}

	/**
	 * Same as onlineServiceListener, but writes "0".
	 */
	@Override
	public void offlineServiceListener(String id) {
		ServiceInstanceMeta managedServiceInstanceMeta = getManagedServiceInstanceMeta();
		try (RedisConnection<String, String> conn = redisClient.connect(new Utf8StringCodec())){
			String serviceListenerDisabledKey = a.c(managedServiceInstanceMeta.getInstanceId(),id);
			conn.set(serviceListenerDisabledKey,"0");
		}catch(ManagementException m){
			throw m;
		}catch(Throwable e){
			throw new ManagementException(e.getMessage(),e);
		}
	}

	/**
	 * Runs from the heartbeat every 2 seconds. In one pipelined batch it re-sets STATUS to "1",
	 * stores the current Redis seconds as LHB_TS and renews the ALIVE key's 5-second expiry. Any
	 * failure, including a 5-second timeout, is only logged, so the next beat can try again.
	 */
	@Override
	public void reportAlive() {
		ServiceInstanceMeta managedServiceInstanceMeta = getManagedServiceInstanceMeta();
		try(RedisConnection<String, String> conn = redisClient.connect(new Utf8StringCodec()); RedisAsyncConnection<String, String> aconn = redisClient.connectAsync(new Utf8StringCodec())){
			String timestamp = RedisTimestamps.seconds(conn);
			aconn.setAutoFlushCommands(false);
			List<RedisFuture<?>> futures = new ArrayList<RedisFuture<?>>(8);
			String serviceInstanceStatusKey = a.e(managedServiceInstanceMeta.getInstanceId());
			futures.add(aconn.hset(serviceInstanceStatusKey,"STATUS","1"));
			futures.add(aconn.hset(serviceInstanceStatusKey,"LHB_TS",timestamp));
			String LhbKey = a.f(managedServiceInstanceMeta.getInstanceId());
			futures.add(aconn.set(LhbKey,"ALIVE"));
			futures.add(aconn.expire(LhbKey, 5));
			//一次性发送已缓存的命令
			aconn.flushCommands();
			boolean status = false;
			RedisFuture<?>[] farray = futures.toArray(new RedisFuture<?>[futures.size()]);
			status = LettuceFutures.awaitAll(5, TimeUnit.SECONDS, farray);
			if(!status){
				throw new ManagementException("Send Service Alive Data error");
			}
		}catch(Throwable e){
			MLOG.logger.warn("Report Service Alive error");
			MLOG.logger.warn(e.getMessage(),e);
		}
	}

	/**
	 * Returns the first candidate link after sorting, or null when the id has no instances or none
	 * qualifies. An instance is skipped if its a.f key no longer exists, if its a.d hash lacks
	 * LINK_ADDRESS or LINK_PORT, or if LINK_DISABLED is "true" in any letter case. Errors are
	 * logged and rethrown unchanged.
	 */
	@Override
	public ServiceLink findServiceLink(String serviceId) {
		try( RedisConnection<String, String> conn = redisClient.connect(new Utf8StringCodec()) ){
			String key4Id2InstanceId = a.c(serviceId);
			Set<String> pop = conn.smembers(key4Id2InstanceId);
			if(pop==null || pop.size() == 0){
				return null;
			}
			List<ServiceLink> links = new ArrayList<ServiceLink>(pop.size());
			for(String serviceInstanceId : pop){
				String instanceId = a.b(serviceInstanceId);
				String key4InstanceAlive = a.f(instanceId);
				Long status = conn.exists(key4InstanceAlive);
				if(status == 0){
					continue;
				}
				String key4ServiceStatus = a.d(instanceId);
				Map<String, String> hgetall = conn.hgetall(key4ServiceStatus);
				if(!hgetall.containsKey("LINK_ADDRESS") || !hgetall.containsKey("LINK_PORT")){
					continue;
				}
				if("true".equalsIgnoreCase(hgetall.get("LINK_DISABLED"))){
					continue;
				}
				ServiceLink sl = new ServiceLink(hgetall.get("LINK_ADDRESS"),hgetall.get("LINK_PORT"));
				// putIfAbsent returns null on the first lookup of an instance and stores a zero
				// counter. So the first two lookups both score 0, and later ones score 1, 2, 3 and
				// so on. Every lookup therefore raises that instance's score, which feeds the
				// ordering below.
				AtomicLong score = linkScores.putIfAbsent(instanceId, new AtomicLong(0));
				if( score != null ){
					sl.setScore(score.getAndIncrement());
				}else{
					sl.setScore(0);
				}
				links.add(sl);
			}
			if( links.size() > 1){
				// The order comes from ServiceLink's own compareTo, and only the first element is
				// used.
				Collections.sort(links);
			}
			if(links.size()>0){
				return links.get(0);
			}else{
				return null;
			}
		}catch(Throwable e){
			MLOG.logger.warn("Report Service Alive error");
			MLOG.logger.warn(e.getMessage(),e);
			throw e;
		}
	}
	
	/**
	 * Blank channels, channels outside the command list prefix, blank messages and any command
	 * arriving with no listener set are dropped. Commands naming a different service id or
	 * instance id are ignored without logging. The four prefixes are distinct, so at most one
	 * branch matches. All errors are logged and swallowed so the consumer loop keeps running.
	 */
	public void message(String channel, String message) {
		try{
			MLOG.logger.debug("Service Agent {} get Subscribed Message {} of channel {}",getManagedServiceInstanceMeta().getInstanceId(),message,channel);
			if(StringUtils.trimToNull(channel)==null){
				return;
			}
			if(!channel.startsWith("HCCP:MANAGEMENT:SERVICE:INSTANCE:COMMAND:LIST")){
				return;
			}
			if(StringUtils.trimToNull(message)==null){
				return;
			}
			ServiceInstanceMeta managedServiceInstanceMeta = getManagedServiceInstanceMeta();
			if(message.startsWith("HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:OFFLINE")){
				if(this.getManagementCommandListener()==null){
					return;
				}
				// The +1 skips the separator after the prefix:
				// HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:OFFLINE:svc1:inst1 yields tail
				// svc1:inst1 and parts [svc1, inst1]. Any extra parts are ignored.
				String tail = message.substring("HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:OFFLINE".length()+1);
				String[] parts = tail.split(":");
				if(parts == null || parts.length<2){
					MLOG.logger.warn("Malformed Command {}",message);
					return;
				}
				String serviceId = parts[0];
				String instanceId = parts[1];
				if(StringUtils.equals(managedServiceInstanceMeta.getId(), serviceId) && StringUtils.equals(managedServiceInstanceMeta.getInstanceId(), instanceId)){
					this.getManagementCommandListener().onCommand(new ManagementCommandServiceInstanceOffline());
				}
			}
			if(message.startsWith("HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:ONLINE")){
				if(this.getManagementCommandListener()==null){
					return;
				}
				String tail = message.substring("HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:ONLINE".length()+1);
				String[] parts = tail.split(":");
				if(parts == null || parts.length<2){
					MLOG.logger.warn("Malformed Command {}",message);
					return;
				}
				String serviceId = parts[0];
				String instanceId = parts[1];
				if(StringUtils.equals(managedServiceInstanceMeta.getId(), serviceId) && StringUtils.equals(managedServiceInstanceMeta.getInstanceId(), instanceId)){
					this.getManagementCommandListener().onCommand(new ManagementCommandServiceInstanceOnline());
				}
			}
			if(message.startsWith("HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:OFFLINE")){
				if(this.getManagementCommandListener()==null){
					return;
				}
				String tail = message.substring("HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:OFFLINE".length()+1);
				String[] parts = tail.split(":");
				// Listener commands need a third part, the listener id; for example, tail
				// svc1:inst1:lst1 targets listener lst1.
				if(parts == null || parts.length<3){
					MLOG.logger.warn("Malformed Command {}",message);
					return;
				}
				String serviceId = parts[0];
				String instanceId = parts[1];
				String serviceListenerId = parts[2];
				if(StringUtils.equals(managedServiceInstanceMeta.getId(), serviceId) && StringUtils.equals(managedServiceInstanceMeta.getInstanceId(), instanceId)){
					this.getManagementCommandListener().onCommand(new ManagementCommandServiceListenerOffline(serviceListenerId));
				}
			}
			if(message.startsWith("HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:ONLINE")){
				if(this.getManagementCommandListener()==null){
					return;
				}
				String tail = message.substring("HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:ONLINE".length()+1);
				String[] parts = tail.split(":");
				if(parts == null || parts.length<3){
					MLOG.logger.warn("Malformed Command {}",message);
					return;
				}
				String serviceId = parts[0];
				String instanceId = parts[1];
				String serviceListenerId = parts[2];
				if(StringUtils.equals(managedServiceInstanceMeta.getId(), serviceId) && StringUtils.equals(managedServiceInstanceMeta.getInstanceId(), instanceId)){
					this.getManagementCommandListener().onCommand(new ManagementCommandServiceListenerOnline(serviceListenerId));
				}
			}
		}catch(Throwable e){
			MLOG.logger.warn(e.getMessage(),e);
		}
	}

}
