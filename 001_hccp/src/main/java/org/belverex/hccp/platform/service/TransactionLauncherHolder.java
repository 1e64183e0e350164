/*
 * Keeps a single TransactionAsyncLauncher reference, null until setLauncher runs, which
 * getLauncher returns unchanged.
 */
package org.belverex.hccp.platform.service;

/**
 * 事务启动器寄存
 */
final class TransactionLauncherHolder
{
		private TransactionAsyncLauncher launcher=null;

		/**
		 * 获取事务启动器
		 */
		final TransactionAsyncLauncher getLauncher()
		{
			return launcher;
		}

		/**
		 * 设置事务启动器
		 */
		final void setLauncher(TransactionAsyncLauncher launcher)
		{
			this.launcher = launcher;
		}

}
