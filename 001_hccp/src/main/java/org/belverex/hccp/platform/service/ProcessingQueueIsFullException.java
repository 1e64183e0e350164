/*
 * A ServiceException subtype for a full processing queue; its four constructors pass their
 * arguments straight to the superclass.
 */
package org.belverex.hccp.platform.service;

public class ProcessingQueueIsFullException extends ServiceException {

	public ProcessingQueueIsFullException(){
		super();
	}
	
	public ProcessingQueueIsFullException(String message){
		super(message);
	}
	
	public ProcessingQueueIsFullException(String message, Throwable cause){
		super(message, cause);
	}
	
	public ProcessingQueueIsFullException(Throwable cause){
		super(cause);
	}

}
