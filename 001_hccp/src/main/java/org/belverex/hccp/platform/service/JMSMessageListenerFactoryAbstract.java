/*
 * Spring AbstractFactoryBean that produces MessageListener objects. createInstance asks the
 * subclass for a JmsMessageListener through createListener, then copies the listener id, name,
 * destination text and charset into it. All settings must be in place before creation.
 */
package org.belverex.hccp.platform.service;

import javax.jms.Destination;
import javax.jms.MessageListener;

import org.springframework.beans.factory.config.AbstractFactoryBean;

public abstract class JMSMessageListenerFactoryAbstract extends AbstractFactoryBean<MessageListener> {
	
	private String listenerId;
	private String listenerName;
	private Destination jmsDestination;
	private String textMessageEncoding = null;
	
	public final void setListenerId(final String id){
		this.listenerId = id;
	}
	
	public final void setListenerName(final String name){
		this.listenerName = name;
	}
	
	public final void setJmsDestination(final Destination jmsDestination){
		this.jmsDestination = jmsDestination;
	}
	
	public final void setTextMessageEncoding(final String charsetName){
		this.textMessageEncoding = charsetName;
	}
	
	@Override
    public final Class<?> getObjectType(){
        return MessageListener.class;
    }
	
	@Override
	protected final MessageListener createInstance() throws Exception {
		final JmsMessageListener instance = createListener();
		// listenerId goes to setName and listenerName goes to setVersion.
		instance.setName(listenerId);
		instance.setVersion(this.listenerName);
		// jmsDestination must be set, because toString is called on it.
		instance.setListeningAddress(jmsDestination.toString());
		// Null by default, and passed through unchanged when no encoding was set.
		instance.setCharsetName(this.textMessageEncoding);
		return instance;
	}
	
	protected abstract JmsMessageListener createListener();
	
}
