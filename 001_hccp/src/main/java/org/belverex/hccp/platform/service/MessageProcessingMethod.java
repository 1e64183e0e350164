/*
 * Callback that handles one Message and returns nothing.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

public interface MessageProcessingMethod {

    void process(Message message);
}
