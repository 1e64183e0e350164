/*
 * Outbound Netty handler that wraps each byte[] being written in an unpooled ByteBuf backed by the
 * same array, so later handlers see a buffer. Other messages go on unchanged.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

@ChannelHandler.Sharable
public class BytesToByteBufEncoder extends ChannelOutboundHandlerAdapter {

	@Override
    public final void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof byte[]) {
            ctx.write(Unpooled.wrappedBuffer((byte[])msg), promise);
        } else {
            super.write(ctx, msg, promise);
        }
    }
    
}
