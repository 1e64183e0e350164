/*
 * Declares a single callback that receives each incoming message.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

abstract class MessageListener2 {
    abstract void onMessage(Message message);
}
