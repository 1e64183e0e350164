/*
 * Carries queue settings for a connector service (buffer size 4096, two worker threads and
 * multi-producer mode unless set) and applies them to the connector before the parent class's
 * apply step runs.
 */
package org.belverex.hccp.platform.service;

/**
 * 为需要使用队列的处理器提供的适配器
 */
abstract class AbstractBufferedProcessor<T extends DisruptorConnectorService> extends
		ConnectorFactoryBean<T> {

	private int poolSize = 4096;

	private int workThreads = 2;

	private boolean multiProducer = true;

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public void setWorkThread(int workThreads) {
		this.workThreads = workThreads;
	}

	public void setMultiProducer(boolean multiProducer) {
		this.multiProducer = multiProducer;
	}

	/**
	 * 应用属性值
	 */
	@Override
	void applyConnectorName(T disruptorConnectorService) {
		// These are set before the superclass call, so the parent step receives a connector whose
		// queue is already sized.
		disruptorConnectorService.setBufferSize(this.poolSize);
		disruptorConnectorService.setThreadCount(this.workThreads);
		disruptorConnectorService.setMultiProducer(this.multiProducer);
		// 继续应用父类的方法
		super.applyConnectorName(disruptorConnectorService);
	}
}
