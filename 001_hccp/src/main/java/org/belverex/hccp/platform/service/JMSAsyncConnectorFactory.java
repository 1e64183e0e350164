/*
 * Creates JmsSender instances from createInstance. Each sender gets the connector name, the
 * message factory, a JmsTemplate and a destination collected by the setters, then is limited to
 * one thread and initialized. The setters must run before createInstance, because their values are
 * copied into each sender when it is created.
 */
package org.belverex.hccp.platform.service;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;

import org.belverex.hccp.platform.common.PlatformException;
import org.belverex.hccp.platform.common.msg.JMSByteMessageFactory;
import org.belverex.hccp.platform.common.msg.JMSMessageFactory;
import org.springframework.jms.core.JmsTemplate;

public class JMSAsyncConnectorFactory extends AbstractBufferedProcessor<JmsSender> {
	
	private ConnectionFactory connectionFactory;
	private JmsTemplate jmsTemplate;
	private Destination destination;
	private JMSMessageFactory messageFactory;
	
	public final void setConnectionFactory(final ConnectionFactory cf){
		// Wraps the connection factory in a JmsTemplate that every sender from this factory
		// shares.
		this.jmsTemplate  = new JmsTemplate(cf);
		
	}
	
	public final void setJmsDestination(final Destination destination){
		this.destination = destination;
	}
	
	public final void setJmsMessageFactory(final JMSMessageFactory messageFactory){
		// Only JMSByteMessageFactory instances are accepted; any other type, or null, leads to an
		// exception.
		if (messageFactory instanceof JMSByteMessageFactory){
			this.messageFactory = messageFactory;
		}else{
			throw new PlatformException(new StringBuilder("Unsupported JMSMessageFactory:")
				.append(messageFactory.getClass().getName()).toString());
		}
	}
	
	 @Override
	 public final Class<?> getObjectType(){
	     return JmsSender.class;
	 }
	
	@Override
	protected final JmsSender createInstance() throws Exception {
		final JmsSender prototype = new JmsSender();
		this.applyConnectorName(prototype);
		return prototype;
	}
	
	@Override
	final void applyConnectorName(final JmsSender instance){
		instance.setName(this.getConnectorName());
		instance.setMessageFactory(this.messageFactory);
		instance.setJmsTemplate(this.jmsTemplate);
		instance.setDestination(this.destination);
		
		super.applyConnectorName(instance);
		
		// Set after the superclass call so the count is 1 whatever that call assigns, and
		// initialize runs last so it sees every setting.
		instance.setThreadCount(1);
		instance.initialize();
	}
	
}
