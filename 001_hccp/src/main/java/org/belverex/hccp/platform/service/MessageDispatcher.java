/*
 * Declares two dispatch entry points: one for general messages with a response sender, and one for
 * platform messages with a platform sender.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

abstract class MessageDispatcher extends AsyncMessageDispatcher {
    abstract void dispatchMessage(Message message, ResponseMessageSender sender);
    abstract void dispatchPlatformMessage(PlatformMessage message, PlatformMessageSender sender);

}
