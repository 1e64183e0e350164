/*
 * Netty inbound handler with the same flow as the factory-based converter, but it builds
 * PlatformMessage objects through a settable PlatformMessageConverter. It takes a byte array, a
 * single ByteBuf, or a List of ByteBufs; any other object is passed on untouched. Non-empty
 * buffers are copied into fresh arrays and released after conversion, while empty ones are
 * forwarded and left for later handlers.
 */
package org.belverex.hccp.platform.common.msg;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import java.util.List;

@ChannelHandler.Sharable
public class BytesToPlatformMessageConverter extends ChannelInboundHandlerAdapter {

	/**
	 * Must be set before traffic arrives; channelRead dereferences it directly.
	 */
	private PlatformMessageConverter messageConverter;

	public void setMessageConverter(PlatformMessageConverter messageConverter) {
		this.messageConverter = messageConverter;
	}

    @Override
    public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
    	boolean release = false;

        try {
			if (msg instanceof byte[] || msg instanceof ByteBuf || msg instanceof List) {
				if (msg instanceof byte[]) {
					byte[] bytes = (byte[]) msg;
					ctx.fireChannelRead(messageConverter.toPlatformMessage(bytes));
				} else if (msg instanceof List) {
					List<Object> list = (List<Object>) msg;
					release = true;
					for (int i = 0; i < list.size(); i++) {
						ByteBuf _buf = (ByteBuf) list.get(i);
						final int size = _buf.readableBytes();
						if (size == 0) {
							// The retain balances the release that the finally block applies to
							// each list element, including empty ones.
							ctx.fireChannelRead(_buf.retain());
						} else {
							byte[] data = new byte[size];
							_buf.getBytes(_buf.readerIndex(), data, 0, size);
							ctx.fireChannelRead(messageConverter.toPlatformMessage(data));
						}
					}
				} else {
					ByteBuf _buf = (ByteBuf) msg;
					final int size = _buf.readableBytes();
					if (size == 0) {
						// No conversion and no release for an empty buffer: it moves on with its
						// reference intact.
						ctx.fireChannelRead(msg);
						return ;
					}
					release = true;
					// getBytes reads from readerIndex without moving it, so the buffer's indexes
					// are unchanged when it is released.
					byte[] data = new byte[size];
					_buf.getBytes(_buf.readerIndex(), data, 0, size);
					ctx.fireChannelRead(messageConverter.toPlatformMessage(data));
				}
			} else {
            	ctx.fireChannelRead(msg);
            }
        } finally {
			if (release) {
				if (msg instanceof List) {
					List<Object> list = (List<Object>) msg;
					for (int i = 0; i < list.size(); i++) {
						ReferenceCountUtil.release(list.get(i));
					}
				} else {
					ReferenceCountUtil.release(msg);
				}
			}
        }
    }

}
