/*
 * A mutable holder for one TransactionExecutorBase, null until setService is called.
 */
package org.belverex.hccp.platform.service;

final class ServiceHolder2 {
	private TransactionExecutorBase service = null;
	
	ServiceHolder2() {
	}
	
	final TransactionExecutorBase getService() {
		return service;
	}
	
	final void setService(TransactionExecutorBase service) {
		this.service = service;
	}
	
	
}
