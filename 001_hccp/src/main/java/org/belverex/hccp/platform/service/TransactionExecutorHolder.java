/*
 * Holds one TransactionExecutor reference, null until setExecutor is called; getExecutor returns
 * that same reference.
 */
package org.belverex.hccp.platform.service;

/**
 * {@link TransactionExecutor}的Holder
 */
final class TransactionExecutorHolder
{ 
  private TransactionExecutor executor=null;
  
  final TransactionExecutor getExecutor()
  {
	  return executor;
  }
  
  final void setExecutor (TransactionExecutor executor)
  { this.executor=executor;
  }
  
}
