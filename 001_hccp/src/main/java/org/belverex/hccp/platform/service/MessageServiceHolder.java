/*
 * Holds an AbstractService autowired by Spring, together with a field for a ByteMessageFactory.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.ByteMessageFactory;
import org.springframework.beans.factory.annotation.Autowired;

final class MessageServiceHolder {

	@Autowired
	AbstractService service;
	
	private ByteMessageFactory messageFactory;
	
	public final void setMessageFactory(ByteMessageFactory messageFactory) {
	}
}
