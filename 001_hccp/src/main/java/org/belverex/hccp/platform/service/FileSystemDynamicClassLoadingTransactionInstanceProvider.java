/*
 * Resolves a key to a class name, finds the matching .class file under a configured root
 * directory, and loads it through a FileSystemClassLoader. The class is loaded again whenever the
 * file's modification time changes. Per-key entries live in a concurrent map. getTransactionClass
 * reads them, getClassFilePath builds the file path, and resolveClassName delegates to the
 * strategy, so both setters must run before the first lookup.
 */
package org.belverex.hccp.platform.service;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FileSystemDynamicClassLoadingTransactionInstanceProvider
		extends AbstractDynamicClassLoadingTransactionIntanceProvider {
	
	static final class CachedClassEntry {
		private String className;
		private File classFile;
		/**
		 * Starts at 0, so the first lookup loads the class unless the file's timestamp also reads
		 * 0.
		 */
		private volatile long lastModified = 0;
		private Class<? extends Transaction> loadedClass;
		
		private CachedClassEntry(){}
	}
	
	private String classFileRoot = null;
	private ClassNameResolvingStrategy classNameResolvingStrategy;
	
	private Map<String,CachedClassEntry> entryCache = new ConcurrentHashMap<String,CachedClassEntry>(1024);
	
	public final void setClassFileRoot(final String classFileRoot){
		this.classFileRoot = classFileRoot;
	}
	

	public final void setClassNameResolvingStrategy(final ClassNameResolvingStrategy strategy){
		this.classNameResolvingStrategy = strategy;
	}
	
	/**
	 * Example with '/' as separator: root "/opt/tx" and class "a.b.Foo" give
	 * "/opt/tx/a/b/Foo.class". A root already ending in '/' or '\' gets no extra separator.
	 */
	protected final String getClassFilePath(final String className){
		final StringBuilder builder = new StringBuilder();
		builder.append(classFileRoot);
		if (!this.classFileRoot.endsWith("\\") && !this.classFileRoot.endsWith("/")){
			builder.append(File.separatorChar);
		}
		builder.append(className.replace('.', File.separatorChar));
		builder.append(".class");
		return builder.toString();
	}
	

	@Override
	@SuppressWarnings("unchecked")
	protected final Class<? extends Transaction> getTransactionClass(final String key){
		CachedClassEntry entry = this.entryCache.get(key);
		if (entry==null){
			entry = new CachedClassEntry();
			entry.className = resolveClassName(key);
			entry.classFile = new File(getClassFilePath(entry.className));
			// A file that fails this check is not cached, so the next call for the key checks it
			// again.
			if (!entry.classFile.exists() || !entry.classFile.isFile() || !entry.classFile.canRead()){
				throw new ServiceException(new StringBuilder("Can't read class file:").append(entry.classFile.getAbsolutePath())
						.toString());
			}
			this.entryCache.put(key, entry);
		}
		final long lastMod = entry.classFile.lastModified();
		if (entry.lastModified!=lastMod){
			try{
				// Each reload builds a new loader, since one class loader can define a given class
				// name only once.
				final FileSystemClassLoader loader = new FileSystemClassLoader(this.classFileRoot);
				@SuppressWarnings("rawtypes")
				final Class clazz = loader.loadClass(entry.className);
				entry.loadedClass = (Class<? extends Transaction>)clazz;
				entry.lastModified=lastMod;
				return  entry.loadedClass;
			}catch(ClassNotFoundException clzee){
				throw new ServiceException(clzee.getMessage(), clzee);
			}catch(Throwable e){
				throw new ServiceException(e.getMessage(), e);
			}
		}
		return entry.loadedClass;
	}
	

	protected final String resolveClassName(final String key){
		return this.classNameResolvingStrategy.resolveClassName(key);
	}
	
}
