/*
 * Spring factory bean that builds a TemporaryFileManagerImpl rooted at the directory given through
 * setRoot.
 */
package org.belverex.hccp.platform.common.files;

import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * Factory for creating a TemporaryFileManager.
 * 
 */
public class TemporaryFileManagerFactory 
	extends AbstractFactoryBean<TemporaryFileManager>
{
	private String rootDirectory;

	/**
	 * If setRoot is never called, the root passed on is null, and the generated temp names then
	 * have no root directory prefix.
	 */
	public void setRoot(final String root) {
		this.rootDirectory = root;
	}

	@Override
	public Class<?> getObjectType() {
		return TemporaryFileManager.class;
	}

	@Override
	protected TemporaryFileManager createInstance()
			throws Exception {
		TemporaryFileManagerImpl instance = new TemporaryFileManagerImpl();
		
		instance.setRoot(rootDirectory);
		
		// Creates the MD5 digest that getRandomName uses, so it must run before the instance is
		// handed out.
		instance.initialize();
		
		instance.clearObsoleteFiles();
		
		return instance;
	}

}
