/*
 * Mutable slot for one JobExecutor; getExecutor returns null until setExecutor runs.
 */
package org.belverex.hccp.platform.service;

/**
 * {@link JobExecutor}的Holder
 */
final class JobExecutorHolder {

	private JobExecutor executor = null;

	final JobExecutor getExecutor() {
		return executor;
	}

	final void setExecutor(JobExecutor executor) {
		this.executor = executor;
	}
}
