/*
 * Callback for an exception raised on a channel, given the channel context and the cause.
 */
package org.belverex.hccp.platform.service;

import io.netty.channel.ChannelHandlerContext;

public interface ListenerExceptionHandler {

    void exceptionCaught(ChannelHandlerContext ctx, Throwable cause);
}
