package org.belverex.hccp.platform.common.ctx;

/**
 * Interface for passing results to a receiver.
 * 
 */
public interface GenericCallback<T>
{
	/**
	 * Receives the result; its type is fixed by T.
	 */
	public void exec(T response);
}
