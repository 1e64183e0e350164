/*
 * Netty inbound handler that turns byte payloads into typed messages through a settable
 * ByteMessageFactory and passes each result on to the next handler. It accepts a byte array, a
 * single ByteBuf, or a List whose elements are cast to ByteBuf; any other object is forwarded
 * unchanged. Buffers whose bytes it copied are released in the finally block, while empty ones are
 * forwarded as they are.
 */
package org.belverex.hccp.platform.common.msg;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import java.util.List;

@ChannelHandler.Sharable
public class BytesToMessageConverterWithMessageFactory extends ChannelInboundHandlerAdapter {

	/**
	 * Raw factory that must be set before the first read, because channelRead calls it with no
	 * null check.
	 */
	private ByteMessageFactory messageFactory;

	public void setMessageFactory(ByteMessageFactory messageFactory) {
		this.messageFactory = messageFactory;
	}

    @Override
    public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
    	// Set only on the paths that copy out of buffers; a byte array is never released here.
    	boolean release = false;

        try {
			if (msg instanceof byte[] || msg instanceof ByteBuf || msg instanceof List) {
				if (msg instanceof byte[]) {
					byte[] bytes = (byte[]) msg;
					ctx.fireChannelRead(messageFactory.toMessage(bytes));
				} else if (msg instanceof List) {
					List<Object> list = (List<Object>) msg;
					release = true;
					for (int i = 0; i < list.size(); i++) {
						ByteBuf _buf = (ByteBuf) list.get(i);
						final int size = _buf.readableBytes();
						if (size == 0) {
							// An empty element is retained before it is forwarded, because the
							// finally block releases every list element, so the next handler still
							// holds one reference.
							ctx.fireChannelRead(_buf.retain());
						} else {
							byte[] data = new byte[size];
							_buf.getBytes(_buf.readerIndex(), data, 0, size);
							ctx.fireChannelRead(messageFactory.toMessage(data));
						}
					}
				} else {
					ByteBuf _buf = (ByteBuf) msg;
					final int size = _buf.readableBytes();
					if (size == 0) {
						ctx.fireChannelRead(msg);
						// Returns before release is set, so an empty single buffer goes downstream
						// unreleased and still owned by the receiver.
						return ;
					}
					release = true;
					byte[] data = new byte[size];
					_buf.getBytes(_buf.readerIndex(), data, 0, size);
					ctx.fireChannelRead(messageFactory.toMessage(data));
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
