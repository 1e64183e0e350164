/*
 * Keeps an in-memory repository of process graphs read from .proc files under a directory, and
 * keeps it current while the application runs. After properties are set, loadRepository walks the
 * directory tree. Each file is decoded, checked against this application's id and service id,
 * built into a FlowGraph and stored under a key joined from label, code and version. Two executor
 * threads then share a bounded queue: DirectoryWatcher pushes created or modified paths and
 * removes deleted definitions, while DefinitionUpdater takes those paths and reloads them. build
 * answers lookups from the same concurrent map.
 */
package org.belverex.hccp.platform.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PLOG;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class FileSystemProcessGraphRepository extends GraphBuilder implements InitializingBean, DisposableBean {

	final class DirectoryWatcher implements Runnable {

		private final Path dir;
		
		private DirectoryWatcher(final Path dir){
			this.dir = dir;
		}
		
		@Override
		public final void run(){
			WatchService watchService = null;
			try {
				watchService = FileSystems.getDefault().newWatchService();
				// Only this directory is registered, so changes inside its subdirectories raise no
				// events here.
				this.dir.register(watchService, 
						StandardWatchEventKinds.ENTRY_CREATE, 
						StandardWatchEventKinds.ENTRY_DELETE, 
						StandardWatchEventKinds.ENTRY_MODIFY);
			}catch(IOException e){
				// Without a watch service this thread ends, but the definitions loaded at startup
				// stay available.
				PLOG.normal.error("error watching Process Repository");
				return;
			}
			
			while(true){
				WatchKey watchKey = null;
				try{
					// Blocks until an event arrives; shutdownNow in destroy interrupts this wait
					// and ends the loop.
					watchKey = watchService.take();
				}catch(InterruptedException ie){
					// An interrupt while waiting ends the watcher.
					Thread.currentThread().interrupt();
					return;
				}
				if (watchKey==null){
					return;
				}
				for (WatchEvent<?> event : watchKey.pollEvents()){
					// Overflow events carry no path, so lost events are skipped and nothing is
					// rescanned.
					if (event.kind()==StandardWatchEventKinds.OVERFLOW){
						continue;
					}
					final Path base = (Path)watchKey.watchable();
					final Path changedPath = base.resolve((Path)event.context());
					PLOG.dev.debug("got WatchEvent type:{}, path:{}", event.kind(), changedPath.toString());
					
					if (event.kind()==StandardWatchEventKinds.ENTRY_DELETE){
						final String pathString = changedPath.toString();
						// Deletes are mapped back to a definition key through keyByPath, since the
						// file can no longer be read to learn its label, code and version.
						if (FileSystemProcessGraphRepository.this.keyByPath.containsKey(pathString)){
							final String key = FileSystemProcessGraphRepository.this.keyByPath.get(pathString);
							FileSystemProcessGraphRepository.this.definitionsByKey.remove(key);
							PLOG.normal.info(new StringBuilder().append("delete Process Definition file:")
									.append(changedPath.toString()).toString());
						}
						continue;
					}
					
					PLOG.dev.debug("1");
					if (event.context() instanceof Path){
						try{
							PLOG.dev.debug("2");
							// put blocks while the queue holds 1024 paths, so a slow updater slows
							// this watcher instead of dropping changes.
							FileSystemProcessGraphRepository.this.pendingPaths.put(changedPath);
							PLOG.dev.debug("queue:{}", FileSystemProcessGraphRepository.this.pendingPaths.size());
						}catch(InterruptedException ie2){
							Thread.currentThread().interrupt();
							return;
						}
					}
				}
				// A key must be reset before it can report further events for the directory.
				final boolean resetRet = watchKey.reset();
				PLOG.dev.debug("key reset return {} for {}", resetRet, watchKey.toString());
			}
			
		}
		
	}

	final class DefinitionUpdater implements Runnable{
		
		@Override
		public final void run(){
			while(true){
				try{
					// Waits for paths from the watcher; an interrupt from shutdownNow ends this
					// thread.
					final Path updateMe = pendingPaths.take();
					PLOG.normal.info(new StringBuilder("updating Process Definition file:")
						.append(updateMe.toString()).toString());
					try{
						loadDefinitionFile(updateMe);
					}catch(Throwable e){
						PLOG.normal.warn(e.getMessage(),e);
					}
				}catch(InterruptedException ie){
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		
	}

	class ProcessDefinitionEntry {
		
		private String key;
		private Path path;
		private FlowGraph definition;
		
		private ProcessDefinitionEntry(final String key,
				final Path path,final FlowGraph definition){
			this.definition = definition;
		}
		
		ProcessDefinitionEntry(){}
		
		/**
		 * The prefix is 28 characters, and 28+1 also skips the separator after it, so
		 * "HCCP:PLATFORM:SERVER:SESSION:abc" gives "abc". A string without the prefix, or of 29
		 * characters or fewer, gives null.
		 */
		static final String parseSessionId(final String serverKey) {
			if (serverKey.startsWith("HCCP:PLATFORM:SERVER:SESSION") 
					&&(serverKey.length()>28+1)) {
				return serverKey.substring(28+1);
			}
			return null;
		
		}
		
		static final String serviceSessionRequestQueueKey(final String serverId) {
			return String.format("%s:%s", "HCCP:PLATFORM:SERVICE:SESSION:REQUEST:QUEUE",serverId);
		}
		
		static final String serviceMessageRequestQueueKey(final String serverId) {
			return String.format("%s:%s", "HCCP:PLATFORM:SERVICE:MESSAGE:REQUEST:QUEUE",serverId);
		}
		
		static final String serviceAliveKey(final String serverId) {
			return String.format("%s:%s", "HCCP:PLATFORM:SERVICE:ALIVE",serverId);
		}
		
		
		static final String connectorResponseQueueKey(final String serverId,final String traceNo) {
			// The current time is appended, so two calls with the same server id and trace number
			// normally give different keys, for example
			// "HCCP:PLATFORM:SERVICE:CONNECTOR:RESPONSE:QUEUE:s1:t9:" followed by the
			// milliseconds.
			return String.format("%s:%s:%s:%d", "HCCP:PLATFORM:SERVICE:CONNECTOR:RESPONSE:QUEUE",serverId,traceNo,System.currentTimeMillis());
		}
		
		static final String appMessageInKey(String serviceId,String traceNo) {
			return String.format("%s:%s:%s", "HCCP:PLATFORM:APPMSG:KEY:IN:SERVICE:QUEUE",serviceId,traceNo);
		}
		
	}
	
	public final void setRepositoryLocation(final String repositoryDirectory){
		this.setLocation(new File(repositoryDirectory).toPath());
	}
	
	/**
	 * Must be set before afterPropertiesSet, which reads it to load and watch the repository.
	 */
	final void setLocation(final Path location){
		this.repositoryLocation = location;
	}
	
	@Override
	public final void afterPropertiesSet() throws Exception {
		this.loadRepository();
	}
	
	@Override
	public final void destroy() {
		// Interrupts both looping threads, whose blocking take calls then return.
		this.executor.shutdownNow();
	}
	
	final void loadRepository(){
		try (final WatchService watchService = FileSystems.getDefault().newWatchService()) {
			
			final Path dir = this.repositoryLocation;
			try{
				// The initial load runs synchronously. Any failure is rethrown as
				// ProcessException, so bean initialization fails before the background threads
				// start.
				this.loadDirectory(dir);
			}catch(Exception e){
				throw new ProcessException(e.getMessage(),e);
			}
			
			this.executor.submit(
				new DirectoryWatcher(dir)
			);
			
			this.executor.submit(
				new DefinitionUpdater()
			);
			
		}catch(IOException e) {
			throw new ProcessException(e.getMessage(),e);
		}
	}
	

	private final void loadDirectory(final Path dir) throws IOException{
		try (final DirectoryStream<Path> dirStream = Files.newDirectoryStream(dir);){
			for (final Path d : dirStream){
				if (Files.isDirectory(d)){
					this.loadDirectory(d);
				}else if (d.getFileName().toString().endsWith(".proc")){
					this.loadDefinitionFile(d);
				}
			}
		}
	}
	

	private final void loadDefinitionFile(final Path dzf) throws IOException {
		final byte[] data = Files.readAllBytes(dzf);
		final ProcessFlow flow = this.parser.decode(data);
		
		// An unparseable file is logged and skipped, and any earlier definition for it stays in
		// place.
		if (flow==null){
			PLOG.normal.warn(new StringBuilder("cannot parse ProcessDefinition File:")
				.append(dzf.toString()).toString());
			return;
		}
		// StringUtils.compare is null-safe. The label must equal this application's id and the
		// code must equal the service id, and two nulls count as equal.
		if (StringUtils.compare(FileSystemProcessGraphRepository.this.applicationDefinition.getId(), flow.getLabel())!=0 
				|| StringUtils.compare(FileSystemProcessGraphRepository.this.service.getServiceId(),flow.getCode())!=0){
			PLOG.normal.warn("parsed ProcessDefinition File dose NOT belong to THIS service({},{}), {}",
					FileSystemProcessGraphRepository.this.applicationDefinition.getId(),
					FileSystemProcessGraphRepository.this.service.getServiceId(),
					dzf.toString());
			return;
		}
		final FlowGraph definition = FlowGraph.build(flow);
		final String key = FlowVertex.joinKey(flow.getLabel(), flow.getCode(), flow.getVersion());
		// Putting under an existing key replaces the earlier graph, so a later file with the same
		// label, code and version wins.
		this.keyByPath.put(dzf.toString(), key);
		this.definitionsByKey.put(key, new ProcessDefinitionEntry(key, dzf, definition));
		PLOG.normal.info(new StringBuilder("ProcessDefinition File refreshed from :")
			.append(dzf.toString()).toString());
	}
	
	/**
	 * These maps are concurrent because the watcher and updater threads write them while build
	 * reads them from caller threads.
	 */
	private final Map<String,ProcessDefinitionEntry> definitionsByKey = new ConcurrentHashMap<String,ProcessDefinitionEntry>();
	private final Map<String,String> keyByPath = new ConcurrentHashMap<String,String>();
	
	@Autowired
	private ApplicationDefinition applicationDefinition;
	
	@Autowired
	private Service service;
	/**
	 * Two threads, one for the watcher and one for the updater, since both loop until shut down.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(2);
	private java.nio.file.WatchService watchService;
	private Path repositoryLocation = null;
	
	private JsonFlowParser parser = new JsonFlowParser();
	
	private ArrayBlockingQueue<Path> pendingPaths = new ArrayBlockingQueue<Path>(1024);
	
	private String unusedText;
	@Override
	final FlowGraph build(final String processBaseName, final String userId, final String versionId){
		// The three arguments are joined exactly like label, code and version at load time, so
		// they must match those fields of the parsed flow.
		final String key = FlowVertex.joinKey(processBaseName, userId, versionId);
		final ProcessDefinitionEntry entry = this.definitionsByKey.get(key);
		if (entry==null){
			throw new ProcessException(String.format("No Process Definition found for %s/%s/%s",processBaseName,userId,versionId));
		}
		return entry.definition;
		
	}
	
}
