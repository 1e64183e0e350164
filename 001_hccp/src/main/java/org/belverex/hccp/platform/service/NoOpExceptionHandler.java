package org.belverex.hccp.platform.service;

// Exception handler that silently ignores every exception.
final class NoOpExceptionHandler implements ExceptionHandler {
	
	/**
	 * A single shared instance is enough because this handler holds no state.
	 */
	final static ExceptionHandler INSTANCE = new NoOpExceptionHandler();
	
	@Override 
	public final void handle(final Throwable e, final String traceNo){}
	
}
