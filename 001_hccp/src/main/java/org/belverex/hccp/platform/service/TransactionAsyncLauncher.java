/*
 * Hands a message and its failure handler to some launching mechanism.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

public interface TransactionAsyncLauncher {
    void asyncLaunch(Message message, ExceptionHandler exceptionHandler);
}
