/*
 * Registers one service instance in etcd and keeps its presence alive under a lease. online()
 * grants the lease and starts a once-a-second lease checker and a master election. It then writes
 * the instance's persistent metadata and its leased status keys, and starts a watch that passes
 * instance commands to the management command listener. When a lease is found expired, a new one
 * is granted and the leased keys are republished before the instance drops to slave. All mode
 * changes run one at a time on a single-thread executor under modeLock, and election attempts are
 * likewise serialised by electionLock.
 */
package org.belverex.hccp.management.impl;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.KV;
import io.etcd.jetcd.KeyValue;
import io.etcd.jetcd.Lease;
import io.etcd.jetcd.support.Observers;
import io.etcd.jetcd.Watch;
import io.etcd.jetcd.lease.LeaseKeepAliveResponse;
import io.etcd.jetcd.lease.LeaseTimeToLiveResponse;
import io.etcd.jetcd.options.GetOption;
import io.etcd.jetcd.options.LeaseOption;
import io.etcd.jetcd.options.PutOption;
import io.etcd.jetcd.options.WatchOption;
import io.etcd.jetcd.watch.WatchEvent;
import io.etcd.jetcd.watch.WatchResponse;
import io.grpc.stub.StreamObserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.management.common.AbstractManagedServiceAgent;
import org.belverex.hccp.management.common.Destination;
import org.belverex.hccp.management.common.MLOG;
import org.belverex.hccp.management.common.ManagementCommandServiceInstanceOffline;
import org.belverex.hccp.management.common.ManagementCommandServiceInstanceOnline;
import org.belverex.hccp.management.common.ManagementCommandServiceListenerOffline;
import org.belverex.hccp.management.common.ManagementCommandServiceListenerOnline;
import org.belverex.hccp.management.common.ManagementException;
import org.belverex.hccp.management.common.ServiceEndpoint;
import org.belverex.hccp.management.common.ServiceInstanceMeta;
import org.belverex.hccp.management.common.ServiceListenerMeta;

/**
 * Every key written here sits under the client namespace set in the constructor, and presence keys
 * are bound to the current lease so they disappear when it ends.
 */
final class EtcdManagedServiceAgent extends AbstractManagedServiceAgent {
	private final Client                      client;
	private final KV                          kvClient;
	private final Watch                       watchClient;
	private final Lease                       leaseClient;

	/**
	 * Held by each lease-checker run and by offline(), so a lease is never checked, re-granted and
	 * revoked at the same time.
	 */
	private final Semaphore                   leaseLock           = new Semaphore(1);
	/**
	 * Holds 0 while no lease exists: before the first refreshLease() and after offline().
	 */
	private AtomicLong                        leaseId             = new AtomicLong(0);
	/**
	 * Lease time-to-live in seconds passed to grant; the checker polls every second, well inside
	 * this window.
	 */
	private long                              leaseTtl            = 5;
	private final ScheduledExecutorService    leaseScheduler      = Executors
	        .newScheduledThreadPool(1);
	/**
	 * Keep-alive stream callback: it only logs when a response reports a TTL of zero or less, and
	 * does no recovery itself.
	 */
	private StreamObserver<LeaseKeepAliveResponse> keepAliveObserver   = Observers
	        .observer((response) -> {
		        if (response.getTTL() <= 0) {
			        MLOG.logger.fatal("losing lease!!!");
			        MLOG.logger.fatal(response);
		        }
	        });
	/**
	 * Polls the lease once a second; an expired or revoked lease (TTL <= 0) is replaced and the
	 * instance is demoted to slave.
	 */
	private Runnable                          leaseChecker        = new Runnable() {
		                                                              @Override
		                                                              public void run() {
			                                                              // A run that finds the lock taken, by a slow earlier
			                                                              // run or by offline(), simply skips this tick.
			                                                              if (!leaseLock
			                                                                      .tryAcquire()) { // avoid
				                                                                                   // concurrent
				                                                                                   // runs
					                                                              return;
				                                                              }
				                                                              try {
					                                                              LeaseTimeToLiveResponse lttlResponse = leaseClient
					                                                                      .timeToLive(leaseId
					                                                                              .get(),
					                                                                              LeaseOption.DEFAULT)
					                                                                      .get();
					                                                              // The lease id is read fresh on each tick, so after
					                                                              // a refresh the next tick checks the new lease.
					                                                              if (lttlResponse
					                                                                      .getTTl() <= 0) {
						                                                              try {
							                                                              // refreshLease() has already queued a republish
							                                                              // task, and the single-thread commandExecutor runs
							                                                              // it before this slave task, so keys come back
							                                                              // before the mode change.
							                                                              long id = refreshLease();
							                                                              submitModeTask(new ModeTask()
							                                                                      .toSlave(id));
						                                                              } catch (Throwable e) {
							                                                              MLOG.logger.fatal("Failed to refresh lease:"
							                                                                      + e.getMessage(), e);
						                                                              }
					                                                              }
				                                                              } catch (Throwable e) {
					                                                              // Failures of the TTL query itself are only logged,
					                                                              // and the next tick tries again.
					                                                              MLOG.logger.warn("Exception occurred while watching lease");
				                                                              } finally {
					                                                              leaseLock
					                                                                      .release();
				                                                              }
		                                                              }
	                                                              };
	private ScheduledExecutorService		  scheduler;
	/**
	 * Round-robin counters for findServiceEndpoint, one per "applicationId/serviceId" pair,
	 * created on first lookup.
	 */
	private Map<String, AtomicLong>			  counters			 = new ConcurrentHashMap<>(8);
	/**
	 * Instance status value written to the status key: 1 after online(), 0 after offline().
	 */
	private int								  state				 = 0;
	private Watch.Watcher commandWatcher;
	private Watch.Watcher electionWatcher;
	private ScheduledFuture<?> leaseCheckerFuture;
	/**
	 * Listener id to its last reported status (1 online, 0 offline); publishState rewrites these
	 * after a lease change.
	 */
	private Map<String, Integer>			  listenerStates	 = new ConcurrentHashMap<>(8);
	/**
	 * Destinations of listeners that are online, used to pick what the single per-instance
	 * endpoint key holds.
	 */
	private Map<String, Destination>		  listenerDestinations	 = new ConcurrentHashMap<>(8);
	private ExecutorService					  watchExecutor 	 = null;
	
	private long currentLeaseId() {
		return leaseId.get();
	}

	/**
	 * Revokes the old lease if one exists, grants a fresh one, starts keep-alive on it and queues
	 * a republish of all leased keys. Revoke failures are only logged, but a failed grant or
	 * keep-alive is thrown as ManagementException and leaves leaseId unchanged.
	 */
	private long refreshLease() {
		MLOG.logger.info("Refreshing Container Lease ID ...");
		long oldLeaseId;
		if ((oldLeaseId = leaseId.get()) > 0) {
			try {
				leaseClient.revoke(oldLeaseId).get();
			} catch (Throwable e) {
				MLOG.logger.warn(String
				        .format("Revoking expired lease ID:%d", oldLeaseId));
				MLOG.logger.warn(e.getMessage(), e);
			}
		}
		try {
			long id = leaseClient.grant(leaseTtl).get().getID();
			// leaseId is set only after keep-alive is registered, so other threads never read a
			// granted lease that is not yet being renewed.
			leaseClient.keepAlive(id, keepAliveObserver);
			leaseId.set(id);
			submitModeTask(new ModeTask().toRepublish(id));
			return id;
		}
		catch (Throwable e){
			MLOG.logger.info("Refresh Container Lease ID FAILED");
			throw new ManagementException(e.getMessage(),e);
		}
	}

	/**
	 * NONE is the default of a fresh ModeTask and makes run() a no-op.
	 */
	private static enum Mode {
		MASTER,
		SLAVE,
		REPUBLISH,
		NONE
	}

	/**
	 * Serialises asMaster, asSlave and publishState calls made by ModeTasks.
	 */
	private final Semaphore modeLock = new Semaphore(1);

	/**
	 * A mode change built fluently, as in new ModeTask().toMaster(id), and run later on
	 * commandExecutor; the lease id is captured when the task is built, not when it runs.
	 */
	private final class ModeTask implements Runnable {
		private Mode	mode;
		private long	leaseId;
		private final EtcdManagedServiceAgent owner;

		private ModeTask() {
			this.owner = EtcdManagedServiceAgent.this;
			this.mode = Mode.NONE;
			this.leaseId = 0;
		}

		private ModeTask toSlave(long leaseId) {
			this.mode = Mode.SLAVE;
			this.leaseId = leaseId;
			return this;
		}

		private ModeTask toRepublish(long leaseId) {
			this.mode = Mode.REPUBLISH;
			this.leaseId = leaseId;
			return this;
		}

		private ModeTask toMaster(long leaseId) {
			this.mode = Mode.MASTER;
			this.leaseId = leaseId;
			return this;
		}

		@Override
		public void run() {
			if (mode == Mode.NONE)
				return;
			// Blocks rather than skips, so queued transitions are never dropped, only delayed.
			modeLock.acquireUninterruptibly();
			try {
				switch (mode) {
					case MASTER:
						owner.asMaster(leaseId);
						break;
					case SLAVE:
						owner.asSlave(leaseId);
						break;
					case REPUBLISH:
						owner.publishState(leaseId);
						break;
				}
			} finally {
				modeLock.release();
			}
		}
	}

	/**
	 * A single worker, so queued ModeTasks run strictly in submission order.
	 */
	private final ExecutorService commandExecutor   = Executors
	        .newScheduledThreadPool(1);
	/**
	 * Only one election runs at a time; an election asked for while one is in progress is dropped,
	 * not queued.
	 */
	private final Semaphore       electionLock      = new Semaphore(1);
	private final ExecutorService electionExecutor = Executors
	        .newScheduledThreadPool(1);

	/**
	 * Tries to take the master election key for this application and service, storing this
	 * instance id as the value under the current lease.
	 */
	private final class ElectionTask implements Runnable {
		private final EtcdManagedServiceAgent owner;

		private ElectionTask() {
			this.owner = EtcdManagedServiceAgent.this;
		}

		@Override
		public void run() {
			if (!electionLock.tryAcquire())
				return;
			try {
				// Up to three attempts. Only an exception leads to a retry, after a 500 ms pause,
				// and each attempt re-reads the lease id in case it was refreshed meanwhile.
				for (int i = 0; i < 3; i++) {
					long leaseId = owner.currentLeaseId();
					try {
						boolean success = EtcdUtils.elect(kvClient,
						        EtcdKeys.masterElectionKey(owner
						                .getManagedServiceInstanceMeta().getApplicationId(),owner
				                .getManagedServiceInstanceMeta().getId())
						        , EtcdKeys.encode(owner
						                .getManagedServiceInstanceMeta().getInstanceId()),
						        leaseId);
						if (success) {
							MLOG.logger.info(String.format("[%s] elected as a Master of Service... [%s]",
									owner.getManagedServiceInstanceMeta().getInstanceId(),
									owner.getManagedServiceInstanceMeta().getId()));
							submitModeTask(new ModeTask().toMaster(leaseId));
						}
						// Any attempt that completes ends the task, whether this instance won or
						// lost; losers wait for the watcher to report the key's deletion.
						return;
					} catch (Throwable e) {
						MLOG.logger.warn("Error occurred in election:"
						        + e.getMessage(), e);
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// ignore directly
					}
				}
			} finally {
				electionLock.release();
			}
		}
	}

	private void submitElectionTask(ElectionTask task) {
		electionExecutor.submit(task);
	}

	private void submitModeTask(ModeTask task) {
		commandExecutor.submit(task);
	}

	/**
	 * Brings the instance online: lease first, then election, then registry keys, then the command
	 * watch. The order matters because the status keys need the lease id that refreshLease() sets.
	 * Any failure is rethrown as ManagementException.
	 */
	@Override
	public void online() {
		ServiceInstanceMeta application = this
		        .getManagedServiceInstanceMeta();
		try {
			// lease:
			try {
				// publishState writes this value under the new lease, so it is set first.
				state=1;
				refreshLease();
				leaseCheckerFuture = leaseScheduler.scheduleAtFixedRate(leaseChecker, 1, 1,
				        TimeUnit.SECONDS);
				// elect master:
				submitElectionTask(new ElectionTask());
				// withNoPut filters out PUT events, so only deletions of the election key, such as
				// the master's lease ending, start a new election here.
				electionWatcher = watchClient.watch(
				        EtcdKeys.masterElectionKey(this
				                .getManagedServiceInstanceMeta()
				                .getApplicationId(),this
				                .getManagedServiceInstanceMeta()
				                .getId()),
				        WatchOption.newBuilder().withNoPut(true).build(),
				        (response) -> {
					        if (response.getEvents() != null
					                && response.getEvents().size() > 0) {
						        for (WatchEvent current : response.getEvents()) {
							        if (current.getEventType() == WatchEvent.EventType.DELETE) {
								        submitElectionTask(new ElectionTask());
							        }
						        }
					        }
				        });
			} catch (Throwable e) {
				throw new ManagementException(e.getMessage(), e);
			}

			// The application, service and instance metadata keys carry no lease, so they stay in
			// etcd after the instance goes away.
			kvClient.put(
			        EtcdKeys.applicationsKey(application
			                .getApplicationId()),
			        EtcdKeys.encode(application.getApplicationName()))
			        .get();
			kvClient.put(
			        EtcdKeys.serviceKey(
			        		application.getApplicationId(),
			        		application
			                .getId()),
			        EtcdKeys.encode(application.getName())).get();
			kvClient.put(
					EtcdKeys.instanceMetaKey(
							application.getApplicationId(),
							application
							.getInstanceId()),
							EtcdKeys.serialize(application)).get();
			
			// Unlike the keys above, the status key is leased and vanishes with the lease; "1"
			// matches state set earlier.
			long leaseId = currentLeaseId();
			PutOption presenceOps = PutOption.newBuilder().withLeaseId(leaseId)
			        .build();
			kvClient.put(
					EtcdKeys.instanceStatusKey(
							application.getApplicationId(),
							application.getInstanceId()),
							EtcdKeys.encode("1"),presenceOps)
					.get();
			MLOG.logger.debug("before add Listener Meta in MSA.online");
			// Listener metadata is stored without a lease, one key per listener id; listener
			// status is published separately by onlineServiceListener.
			for (ServiceListenerMeta meta : application
			        .listServiceListener()) {
				final ByteSequence key = EtcdKeys.listenerMetaKey(
						application.getApplicationId(),
						application.getInstanceId(),
						meta.getId());
				MLOG.logger.debug(String.format("add listener %s:%s with %s",meta.getName(),meta.getId(),key.toString(StandardCharsets.UTF_8)));
				kvClient
				        .put(
				        		key,
				                EtcdKeys.serialize(meta))
				        .get();
			}
		} catch (ManagementException e) {
			throw e;
		} catch (Throwable e) {
			throw new ManagementException(e.getMessage(), e);
		}

		// The command watch outlives offline(), so an online command still reaches this instance.
		if (watchExecutor != null) return;
		watchExecutor = Executors.newFixedThreadPool(1);
		watchExecutor.submit(new Runnable() {

			@Override
			public void run() {
				String applicationId = getManagedServiceInstanceMeta().getApplicationId();
				String svcId = getManagedServiceInstanceMeta().getId();
				String instId = getManagedServiceInstanceMeta().getInstanceId();
				
		        // The latch is the only thing that ends this thread's wait and closes the watcher.
		        final CountDownLatch latch = new CountDownLatch(1);
		        final ByteSequence key = EtcdKeys.commandInstancePath(applicationId,instId);

		        final WatchOption watchOpt = WatchOption.newBuilder()
		                .withPrefix(key).build();

		        // Only PUT events are handled; deletions under the command prefix and keys that
		        // parseCommand cannot read (null) are skipped.
		        Consumer<WatchResponse> callback = response -> {
		            	for (WatchEvent event : response.getEvents()) {
		            		if (event.getEventType() == WatchEvent.EventType.PUT) {
		            			ServiceCommand cmd = null;
		            			if ((cmd = EtcdKeys.parseCommand(event.getKeyValue())) != null) {
		            				boolean ok = handleCommand(cmd);
		            				if (!ok) {
		            					// an unhandled command ends the watch
		    		                    latch.countDown();
		            				}
		            			}
		            		}
		            		
		            	}
		        };

		        // The prefix watch covers every command key under this instance's command path.
		        Watch.Watcher commandWatcher = watchClient.watch(key, watchOpt,
		        		callback);

		        boolean done = false;
		        // Interrupts are swallowed and the wait restarts, so only the latch can end it.
		        while (!done) {
		            try {
		                latch.await();
		                done = true;
		            } catch (InterruptedException e) {
		                // can be ignored.
		            }
		        }

		        commandWatcher.close();
			}
			
		});
	}

	/**
	 * Takes the instance offline by dropping the lease and its leased keys, and queues a slave
	 * transition. Persistent metadata keys and the command watch are left in place.
	 */
	@Override
	public void offline() {
		// The lock keeps the lease checker from granting a new lease while this one is revoked.
		leaseLock.acquireUninterruptibly();
		try {
			// cancel(false) lets a checker run in progress finish, but that run cannot pass the
			// lock held here.
			leaseCheckerFuture.cancel(false);
			electionWatcher.close();
			state=0;
			listenerStates.clear();
			listenerDestinations.clear();
			// Zeroing leaseId first means later calls to currentLeaseId() see no lease, and a
			// second offline() skips the revoke.
			long oldLeaseId = leaseId.getAndSet(0);
			// Revoking the lease deletes every leased key: the statuses, the endpoint and, on the
			// master, the election key, so another instance is elected. No lease: already offline.
			if (oldLeaseId > 0) leaseClient.revoke(oldLeaseId).get();
			// Queued even when no lease existed, in which case the slave task gets id 0.
			submitModeTask(new ModeTask().toSlave(oldLeaseId));
		} catch (Throwable e) {
			throw new ManagementException(e.getMessage(), e);
		} finally {
			leaseLock.release();
		}
	}

	/**
	 * Marks a listener online under the current lease and, when a destination is given, advertises
	 * it as this instance's endpoint. The endpoint key holds one value per instance, so the last
	 * listener to come online overwrites it.
	 */
	@Override
	public void onlineServiceListener(String listenerId, Destination destination) {
		ServiceInstanceMeta application = this.getManagedServiceInstanceMeta();
		try {
			PutOption presenceOps = PutOption.newBuilder()
					.withLeaseId(currentLeaseId()).build();
			kvClient.put(
					EtcdKeys.listenerStatusKey(application.getApplicationId(),
							application.getInstanceId(), listenerId),
					EtcdKeys.encode("1"), presenceOps).get();
			listenerStates.put(listenerId, 1);
			// With a null destination only the status is published, and the endpoint key keeps
			// whatever it held.
			if(destination != null) {
				listenerDestinations.put(listenerId, destination);

				kvClient.put(
						EtcdKeys.serviceEndpointKey(
								application.getApplicationId(),
								application.getId(),
								application.getInstanceId()),
								EtcdKeys.encode(destination.toString()), presenceOps)
						.get();
			}
		} catch (ManagementException e) {
			throw e;
		} catch (Throwable e) {
			throw new ManagementException(e.getMessage(), e);
		}
	}

	/**
	 * Marks the listener offline ("0", still leased) and either points the endpoint key at another
	 * online listener's destination or removes it.
	 */
	@Override
	public void offlineServiceListener(String listenerId) {
		ServiceInstanceMeta application = this.getManagedServiceInstanceMeta();
		try {
			kvClient.put(
					EtcdKeys.listenerStatusKey(application.getApplicationId(),
							application.getInstanceId(), listenerId),
					EtcdKeys.encode("0"),
					PutOption.newBuilder().withLeaseId(currentLeaseId())
							.build()).get();
			listenerStates.put(listenerId, 0);
			listenerDestinations.remove(listenerId);
			// Takes whichever destination the map yields first; ConcurrentHashMap gives no order,
			// so with several left the choice is arbitrary.
			Destination remaining = null;
			for (Destination d : listenerDestinations.values()) {
				remaining = d;
				break;
			}
			if (remaining != null) {
				// Other listeners still serve, so the endpoint key keeps one of their destinations.
				kvClient.put(EtcdKeys.serviceEndpointKey(
						application.getApplicationId(), application.getId(),
						application.getInstanceId()),
						EtcdKeys.encode(remaining.toString()),
						PutOption.newBuilder().withLeaseId(currentLeaseId())
								.build()).get();
			} else {
				// This delete is not waited on, unlike the puts, so the method may return before
				// the key is gone.
				kvClient.delete(EtcdKeys.serviceEndpointKey(
						application.getApplicationId(), application.getId(),
						application.getInstanceId()));
			}
		} catch (ManagementException e) {
			throw e;
		} catch (Throwable e) {
			throw new ManagementException(e.getMessage(), e);
		}
	}

	/**
	 * Failures are logged and swallowed, so a caller learns nothing if the lease has already
	 * expired.
	 */
	@Override
	public void reportAlive() {
		ServiceInstanceMeta application = this.getManagedServiceInstanceMeta();
		try {
			// Renews the lease once and writes the instance status again under it.
			long leaseId = currentLeaseId();
			leaseClient.keepAliveOnce(leaseId).get();
			kvClient.put(
					EtcdKeys.instanceStatusKey(application.getApplicationId(),
							application.getInstanceId()),
					EtcdKeys.encode(String.valueOf(this.state)),
					PutOption.newBuilder().withLeaseId(leaseId).build()).get();
		} catch (Throwable e) {
			MLOG.logger.warn("Report Service Alive error");
			MLOG.logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * targets is parsed by EtcdUtils into the endpoint list; the namespace prefixes every key this
	 * agent reads or writes.
	 */
	EtcdManagedServiceAgent(String targets) {
	        this.client = Client.builder().namespace(EtcdKeys.MANAGEMENT_ROOT_KEY)
	                .endpoints(EtcdUtils.parseEndpoints(targets)).build();
	        this.kvClient = this.client.getKVClient();
	        this.watchClient = this.client.getWatchClient();
	        this.leaseClient = this.client.getLeaseClient();
    }

	/**
	 * Picks one endpoint of a service round-robin from the instances that currently advertise one;
	 * returns null when none do.
	 */
	@Override
	public ServiceEndpoint findServiceEndpoint(String applicationId, String managedServiceId, String serviceId) {
		try {
			// Every online instance of the service publishes "host:port" under this prefix (the
			// key with an empty instance id); the instances are taken in turn.
			ByteSequence prefix = EtcdKeys.serviceEndpointKey(applicationId, managedServiceId, "");
			// A single prefix read returns every instance's endpoint key for the service.
			List<KeyValue> kvs = kvClient.get(prefix, GetOption.newBuilder().withPrefix(prefix).build()).get().getKvs();
			if (kvs.isEmpty()) {
				return null;
			}
			AtomicLong counter = counters.computeIfAbsent(applicationId + "/" + managedServiceId, k -> new AtomicLong(0));
			// floorMod keeps the index within 0..size-1 even if the counter wraps negative. For
			// example, with 3 endpoints, counter values 0, 1, 2, 3 pick indexes 0, 1, 2, 0. The
			// list can differ between calls, so this is only approximate rotation.
			String destination = EtcdKeys.decode(kvs.get(Math.floorMod(counter.getAndIncrement(), kvs.size())).getValue());
			int pos = destination.lastIndexOf(':');
			return new ServiceEndpoint(destination.substring(0, pos), destination.substring(pos + 1));
		} catch (Throwable e) {
			throw new ManagementException(e.getMessage(), e);
		}
	}

	public ServiceEndpoint findServiceLink(String serviceId) {
		return null;
	}

	/**
	 * Turns a parsed command into a listener or instance command for the management command
	 * listener; matching is case-insensitive, and unrecognised values produce no callback.
	 */
	private boolean handleCommand(ServiceCommand command) {
		try{
			ServiceInstanceMeta meta = getManagedServiceInstanceMeta();
			// Commands addressed to another instance id are ignored without error.
			if (!StringUtils.equals(command.instanceId, meta.getInstanceId())) return true;
			// LISTENER commands act on command.listenerId; all other types are treated as
			// instance-level.
			if (command.commandType==ServiceCommand.CommandType.LISTENER){
				MLOG.logger.debug("Service Agent [{}] get Command [{}] of instance/listener [{}/{}]", 
						getManagedServiceInstanceMeta().getInstanceId(), command.value, command.instanceId, command.listenerId);
				
				if ("HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:OFFLINE".equalsIgnoreCase(command.value)){
					getManagementCommandListener().onCommand(new ManagementCommandServiceListenerOffline(command.listenerId));
				}
				if ("HCCP:MANAGEMENT:COMMAND:SERVICE:LISTENER:ONLINE".equalsIgnoreCase(command.value)){
					getManagementCommandListener().onCommand(new ManagementCommandServiceListenerOnline(command.listenerId));
				}
			}
			else {
				MLOG.logger.debug("Service Agent [{}] get Command [{}] of instance [{}]", 
						getManagedServiceInstanceMeta().getInstanceId(), command.value, command.instanceId);
				if ("HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:SHUTDOWN".equalsIgnoreCase(command.value)){
					getManagementCommandListener().onCommand(new ManagementCommandServiceInstanceOffline());
				}
				if ("HCCP:MANAGEMENT:COMMAND:SERVICE:INSTANCE:ONLINE".equalsIgnoreCase(command.value)){
					getManagementCommandListener().onCommand(new ManagementCommandServiceInstanceOnline());
				}
			}	
			return true;
		}catch (Throwable t){
			MLOG.logger.warn(t.getMessage(),t);
			return true;
		}
		
	}

	/**
	 * Rewrites every leased key under the given lease (instance status, each listener status and
	 * the endpoint), because keys tied to a revoked or expired lease are gone. Errors are logged,
	 * not thrown.
	 */
	private void publishState(long leaseId) {
		try {
			String applicationId = this.getManagedServiceInstanceMeta().getApplicationId();
			String serviceId = this.getManagedServiceInstanceMeta().getId();
			String instanceId = this.getManagedServiceInstanceMeta().getInstanceId();
			PutOption presenceOps = PutOption.newBuilder().withLeaseId(leaseId).build();
			
			kvClient.put(EtcdKeys.instanceStatusKey(applicationId, instanceId), EtcdKeys.encode(String.valueOf(this.state)),presenceOps).get();
			for(Map.Entry<String, Integer> entry : this.listenerStates.entrySet()) {
				kvClient.put(EtcdKeys.listenerStatusKey(applicationId, instanceId, entry.getKey()),
					EtcdKeys.encode(String.valueOf(entry.getValue())),presenceOps).get();
			}

			// Every destination goes to the same endpoint key, so with several listeners the last
			// one iterated is what remains.
			for(Map.Entry<String, Destination> entry : this.listenerDestinations.entrySet()) {
				kvClient.put(EtcdKeys.serviceEndpointKey(
						applicationId, serviceId,
						instanceId),
						EtcdKeys.encode(entry.getValue().toString()), presenceOps)
				.get();
			}
		} catch (Throwable e) {
			MLOG.logger.error(e.getMessage(), e);
		}
	}
}
