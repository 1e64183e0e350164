/*
 * Mutable slot for one JobAsyncLauncher; getLauncher returns null until setLauncher runs.
 */
package org.belverex.hccp.platform.service;

/**
 * 作业启动器寄存
 */
final class JobLauncherHolder {

	private JobAsyncLauncher launcher = null;

	final JobAsyncLauncher getLauncher() {
		return launcher;
	}

	final void setLauncher(JobAsyncLauncher launcher) {
		this.launcher = launcher;
	}
}
