/*
 * Receives JMS messages, turns each body into a platform Message through a JMSByteMessageFactory,
 * and hands it to the handler when the handler is a MessageDispatcher. The dispatcher gets a
 * ResponseMessageSender. Its sendResponse acknowledges the original JMS message through
 * onSendResponse, and its closeWithoutResponse only calls onCloseWithoutResponse. Failures while
 * decoding or dispatching go to the exception handler, or to the log when there is none. The
 * lifecycle hooks are empty, so messages are handled only when onMessage is called.
 */
package org.belverex.hccp.platform.service;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.PlatformException;
import org.belverex.hccp.platform.common.msg.JMSByteMessageFactory;
import org.belverex.hccp.platform.common.msg.JMSMessageFactory;

abstract class JmsMessageListener extends ListeningServiceBase implements MessageListener {
	private AbstractService handler;
	private JMSMessageFactory messageFactory;
	private JMSExceptionHandler exceptionHandler;
	private String charsetName = null;
	private String listeningAddress;
	
	JmsMessageListener(AbstractService handler, JMSMessageFactory messageFactory, JMSExceptionHandler exceptionHandler) {
		this.handler = handler;
		this.messageFactory = messageFactory;
		this.exceptionHandler = exceptionHandler;
	}
	
	protected void onCloseWithoutResponse() {
		PLOG.dev.debug("JMSMessageListener.closeWithoutResponse(1)");
	}

	protected void onSendResponse(Message rx, org.belverex.hccp.platform.common.msg.Message msg) throws JMSException {
		// Within this class acknowledge is called only here, so a JMS message is acknowledged only
		// once a response is sent; this has effect under client-acknowledge mode.
		rx.acknowledge();
		PLOG.dev.debug(new StringBuilder("JMSMessageListener.sendResponse(1):").append(msg.toString()).toString());
	}
	
	public final void onMessage(Message message) {
		// These two checks sit outside the try, so their PlatformException reaches the JMS
		// provider instead of the exception handler.
		if(!(message instanceof BytesMessage) && !(message instanceof TextMessage)) {
			throw new PlatformException(new StringBuilder("Unsupported JMS Message of type:").append(message.getClass().getName()).toString());
		}
		if(messageFactory instanceof JMSByteMessageFactory) {
			try {
				byte[] raw;
				PLOG.normal.debug("JMS Message received");
				if(message instanceof BytesMessage) {
					BytesMessage bytesMessage = (BytesMessage)message;
					raw = new byte[(int) ((BytesMessage) message).getBodyLength()];
					bytesMessage.readBytes(raw);
				} else { //TextMessage
					PLOG.normal.debug("TextMessage.getBytes({})", charsetName);
					if(charsetName != null) {
						// An unknown charset name throws UnsupportedEncodingException, which the
						// catch below reports like any other failure. With no charset set, the
						// platform default is used.
						raw = ((TextMessage)message).getText().getBytes(charsetName);
					} else {
						raw = ((TextMessage)message).getText().getBytes();
					}
				}

				org.belverex.hccp.platform.common.msg.Message msg = 
				((JMSByteMessageFactory) messageFactory).toMessage(raw);
				// When the handler is not a MessageDispatcher, the decoded message is not passed
				// anywhere.
				if(this.handler instanceof MessageDispatcher) {
					MessageDispatcher dispatcher = (MessageDispatcher)this.handler;
					dispatcher.dispatchMessage(msg, new ResponseMessageSender() {
						@Override
						public void closeWithoutResponse() {
							JmsMessageListener.this.onCloseWithoutResponse();
						}
						@Override
						public void sendResponse(org.belverex.hccp.platform.common.msg.Message msg) {
							try {
								JmsMessageListener.this.onSendResponse(message,msg);
							} catch (JMSException ex) {
								// A JMSException from acknowledging is reported here and not
								// rethrown to the dispatcher.
								if(JmsMessageListener.this.exceptionHandler != null) {
									JmsMessageListener.this.exceptionHandler.exceptionCaught(ex);
								} else {  
									PLOG.normal.error(ex.getMessage(), ex);
								}
							}
						}
					});
				}
			} catch(Exception ex) {
				if(exceptionHandler != null) {
					exceptionHandler.exceptionCaught(ex);
				} else {
					PLOG.normal.error(ex.getMessage(), ex);
				}
				return;
			}
		} else {
			throw new PlatformException("Received JMS BytesMessage requires a JMSByteMessageFactory");
		}
	}

	@Override
	public final String getListeningPort() {
		return "-";
	}
	
	@Override
	final void setup() {
		
	}
	
	@Override
	public final void run () {
	}
	
	@Override
	final void stop() {
		
	}
	
	@Override
	public final String getListeningAddress() {
		return listeningAddress;
	}
	
	final void setListeningAddress(String listeningAddress) {
		this.listeningAddress = listeningAddress;
	}
	
	final void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

}
