/*
 * Sends outbound platform messages to a JMS destination from Disruptor worker threads. Each
 * event's context yields its outbound payload, which the JMSByteMessageFactory turns into the body
 * of a BytesMessage sent through the JmsTemplate. The context then gets a null inbound delivery,
 * since no reply is read. The template, destination and factory must be set before events arrive.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.WorkHandler;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

import org.belverex.hccp.platform.common.msg.JMSByteMessageFactory;
import org.belverex.hccp.platform.common.msg.JMSMessageFactory;
import org.belverex.hccp.platform.common.msg.Message;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

class JmsSender  extends DisruptorConnectorService {
	JmsTemplate jmsTemplate;
	Destination destination;
	JMSMessageFactory messageFactory;	
	private JMSExceptionHandler exceptionHandler; 

	@Override
	protected final void initialize() {
		super.initialize(); 
	}
	
	final void setJmsTemplate(JmsTemplate jmsTemplate) {
		this.jmsTemplate = jmsTemplate;
	}
	
	final void setDestination(Destination destination) {
		this.destination = destination;
	}

	final void setMessageFactory(JMSMessageFactory messageFactory) {
		this.messageFactory = messageFactory; 
	}

	
	@Override
	final WorkHandler<ContextHolder> createWorkHandler() {
		return new WorkHandler<ContextHolder>() {
			@Override
			public final void onEvent(ContextHolder contextHolder) throws Exception {
				ConnectorContextImpl context = contextHolder.getContext();
				// The payload is taken before the try, so a failure here leaves onEvent instead of
				// reaching context.handleException.
				Message message = context.takeOutboundPayload();
				try {
					jmsTemplate.send(destination, new MessageCreator() {
						@Override
						public final javax.jms.Message createMessage(Session session) throws JMSException {
							if(messageFactory instanceof JMSByteMessageFactory) {
								byte[] data = ((JMSByteMessageFactory)messageFactory).toBytes(message);
								BytesMessage msg = session.createBytesMessage();
								msg.writeBytes(data);
								return msg;
							}
							return null;
						}
					}); 
				
					context.deliverInbound((Message)null);
				} catch (Throwable ex) {
					// Any Throwable from sending, including a JmsException from the template, goes
					// to the context and not to the Disruptor.
					context.handleException(ex);
				} 
			}
		};
	}
}
