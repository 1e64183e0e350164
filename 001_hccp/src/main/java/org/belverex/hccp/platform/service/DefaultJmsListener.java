/*
 * A concrete JmsMessageListener with no behaviour of its own: it passes its handler, message
 * factory and exception handler straight to the base constructor.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.JMSMessageFactory;

final class DefaultJmsListener extends JmsMessageListener {

	DefaultJmsListener(AbstractService handler, 
			JMSMessageFactory messageFactory,
			JMSExceptionHandler exceptionHandler) {
		super(handler,messageFactory,exceptionHandler);
	}
}
