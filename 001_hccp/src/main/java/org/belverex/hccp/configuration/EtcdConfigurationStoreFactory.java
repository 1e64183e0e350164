/*
 * Spring factory bean that builds the etcd-backed ConfigurationStore from the injected endpoints
 * and optional namespace, and closes the store when the bean is destroyed.
 */
package org.belverex.hccp.configuration;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * Etcd存储实例
 * 
 */
public class EtcdConfigurationStoreFactory extends AbstractFactoryBean<ConfigurationStore> {
	/** endpoints **/
	private String endpoints;
	/** namespace **/
	private String namespace;

	/**
	 * @param endpoints
	 *            the endpoints to set
	 */
	public void setEndpoints(String endpoints) {
		this.endpoints = endpoints;
	}

	/**
	 * @param namespace
	 *            the namespace to set
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	@Override
	public Class<?> getObjectType() {
		return ConfigurationStore.class;
	}

	@Override
	protected ConfigurationStore createInstance() throws Exception {
		if (StringUtils.trimToNull(this.endpoints) == null) {
			throw new Exception("ETCD endpoints is null");
		}
		// The namespace is always rooted at /HCCP/STORE/CONFIGURATION, with the trimmed namespace
		// appended after one slash; "tenant" and "/tenant" both give
		// /HCCP/STORE/CONFIGURATION/tenant, and a blank namespace leaves the root alone.
		StringBuilder namespaceBuffer = new StringBuilder();
		namespaceBuffer.append("/HCCP/STORE/CONFIGURATION");
		String namespaceString = StringUtils.trimToNull(this.namespace);
		if (namespaceString != null) {
			if (!namespaceString.startsWith("/")) {
				namespaceBuffer.append('/');
			}
			namespaceBuffer.append(namespaceString);
		}
		return new EtcdConfigurationStore(this.endpoints, namespaceBuffer.toString());
	}

	@Override
	protected void destroyInstance(ConfigurationStore instance) throws Exception {
		((EtcdConfigurationStore) instance).close();
	}
}
