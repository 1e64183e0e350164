/*
 * Supplies the base factory with a DefaultJmsListener built from the autowired service, the
 * message factory and the exception handler. Both setters must run before the listener is created,
 * since their values are read only at that point.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.JMSMessageFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class JMSMessageListenerContainerFactory4Asynchronous extends JMSMessageListenerFactoryAbstract {
	
	private JMSMessageFactory messageFactory;
	
	public final void setMessageFactory(final JMSMessageFactory factory){
		this.messageFactory = factory;
	}
	
	private JMSExceptionHandler exceptionHandler;
	
	public final void setExceptionHandler(final JMSExceptionHandler handler){
		this.exceptionHandler = handler;
	}
	
	@Autowired
	AbstractService service;
	
	@Override
	protected final JmsMessageListener createListener() {
		return new DefaultJmsListener(service, this.messageFactory, this.exceptionHandler);
	}
	
}
