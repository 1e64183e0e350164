/*
 * Turns an exception on an HTTP/1.0 connection into a logged incident and a closing error reply. A
 * tag is generated from the cause, and the cause is logged under that tag. The same tag goes into
 * the response body, so a body a client reports can be matched to the log entry. The connection
 * closes once the write finishes.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.io.UnsupportedEncodingException;

import org.belverex.hccp.platform.common.ExceptionTraceTag;
import org.belverex.hccp.platform.common.PLOG;

/**
 *
 * HTTP/1.0 Exception处理，返回HTTP Code Internal Server Error及异常追踪标签。
 *
 */
final class Http10ExceptionHandler implements ListenerExceptionHandler {

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        byte[] message = null;
        String tag = ExceptionTraceTag.generateTag(cause);
        PLOG.normal.exception(cause, tag);
        String format = "An exception occurred in service, refer this tag [%s] to us.";
        String exMessage = String.format(format, tag);
        try {
            // Java always supports UTF-8, so the null branch below, which sends the 500 with an
            // empty body, is only a fallback.
            message = exMessage.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ignore) {
            // should not happen
        }
        if (message != null) {
            ctx.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.INTERNAL_SERVER_ERROR, Unpooled.wrappedBuffer(message)))
                    .addListener(ChannelFutureListener.CLOSE);
        } else {
            ctx.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.INTERNAL_SERVER_ERROR))
                    .addListener(ChannelFutureListener.CLOSE);
        }
    }
}
