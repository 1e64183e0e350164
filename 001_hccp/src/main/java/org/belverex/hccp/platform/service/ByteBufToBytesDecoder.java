/*
 * Inbound Netty handler that copies each non-empty ByteBuf into a new byte array, passes the array
 * on and then releases the buffer. Empty buffers and other message types pass through untouched,
 * and the handler holds no state, so it is sharable.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

@ChannelHandler.Sharable
public class ByteBufToBytesDecoder extends ChannelInboundHandlerAdapter {
	
	@Override
    public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof ByteBuf) {
        	ByteBuf byteBuf = (ByteBuf)msg;
        	int length = byteBuf.readableBytes();
        	
        	// An empty buffer is forwarded without being released, so the next handler becomes its
        	// owner.
        	if(length == 0) {
        		ctx.fireChannelRead(msg);
        		return;
        	}
        	
            try {
				byte[] bytes = new byte[length];
				byteBuf.getBytes(byteBuf.readerIndex(), bytes, 0, length);
				ctx.fireChannelRead(bytes);
            } finally {
            	// The release runs even when a later handler throws, so the copied buffer never
            	// outlives this call.
            	ReferenceCountUtil.release(msg);
            }
        } else {
        	ctx.fireChannelRead(msg);
        }
    }
    
}
