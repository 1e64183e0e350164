/*
 * Mutable holder for one message wrapper; withMessage replaces the held message and returns this
 * holder for chaining.
 */
package org.belverex.hccp.platform.service;

final class MessageHolder {
	
	private ExpressionPlatformMessageWrapper message;
	
	public final ExpressionPlatformMessageWrapper getMessage(){
		return this.message;
	}
	
	final MessageHolder withMessage(final ExpressionPlatformMessageWrapper message){
		this.message = message;
		return this;
	}
	
}
