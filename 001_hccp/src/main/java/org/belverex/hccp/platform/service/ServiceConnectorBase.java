/*
 * Channel-initializer base holding an AbstractService and a RunFlag through package-private
 * accessors; both stay null until their setters are called.
 */
package org.belverex.hccp.platform.service;

abstract class ServiceConnectorBase implements NioSocketChannelInitializer {

	private AbstractService meta;
	private RunFlag connector;

	AbstractService getMeta() {
		return this.meta;
	}

	RunFlag getConnector() {
		return this.connector;
	}

	void setMeta(AbstractService meta) {
		this.meta = meta;
	}

	void setConnector(RunFlag connector) {
		this.connector = connector;
	}
}
