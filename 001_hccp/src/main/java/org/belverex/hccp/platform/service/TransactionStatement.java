/*
 * Adapts a JUnit test method into a Statement: evaluate calls it on the target with the message
 * service and transaction executor as its two arguments, in that order, and invokeExplosively
 * rethrows any exception the method throws.
 */
package org.belverex.hccp.platform.service;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;

final class TransactionStatement extends Statement
{
	private final FrameworkMethod frameworkMethod;
	private Object target;
	private MessageService context;
	private TransactionExecutor executor;

	TransactionStatement(FrameworkMethod frameworkMethod, Object target,
			MessageService context,TransactionExecutor executor)
	{
		this.frameworkMethod = frameworkMethod;
		this.target = target;
		this.context = context;
		this.executor=executor;
	}

	final TransactionExecutor getExecutor()
	{
		return executor;
	}

	@Override
	public final void evaluate() throws Throwable
	{
		this.frameworkMethod.invokeExplosively(this.target,this.context,this.executor);
	}

}
