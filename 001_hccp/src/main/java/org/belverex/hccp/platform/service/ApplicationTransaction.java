package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

/**
 * Short-Connection模式的应用服务。
 */
public abstract class ApplicationTransaction<MessageType extends Message>
		extends MessageService<MessageType> {

}
