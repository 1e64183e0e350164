/*
 * Reusable slot holding one Message; setMessage overwrites whatever the slot held before.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

/**
 * RingPublisher发布消息用的环形缓冲区槽位
 */
final class MessageEvent {
    private Message message;

    final void setMessage(Message message) {
        this.message = message;
    }
}
