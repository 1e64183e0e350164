/*
 * Splits the inbound stream into frames by a length field, using Netty's
 * LengthFieldBasedFrameDecoder, and emits each complete frame as a byte array instead of a
 * ByteBuf. Later handlers that expect byte arrays therefore never hold a reference-counted buffer.
 * Every constructor passes its arguments unchanged to the matching superclass constructor.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;

/**
 * 用于处理业务传输报文<br>
 * <b>注意：</b>只支持单Length字段的数据流<br>
 */
public class LengthFieldBasedByteArrayDecoder extends LengthFieldBasedFrameDecoder {

    public LengthFieldBasedByteArrayDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength);
    }

    public LengthFieldBasedByteArrayDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip);
    }

    public LengthFieldBasedByteArrayDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip,
            boolean failFast) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast);
    }

    public LengthFieldBasedByteArrayDecoder(ByteOrder byteOrder, int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment,
            int initialBytesToStrip, boolean failFast) {
        super(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast);
    }

    @Override
    protected final Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        Object decoded = super.decode(ctx, in);
        // Copies the readable bytes into a new array and releases the frame in finally, so the
        // frame is freed even if the copy throws. For example, a frame with a 4-byte length field
        // and a 6-byte body, decoded with initialBytesToStrip of 4, yields a 6-byte array.
        if (decoded != null && decoded instanceof ByteBuf) {
            byte[] bytes = new byte[((ByteBuf) decoded).readableBytes()];
            try {
                ((ByteBuf) decoded).readBytes(bytes);
            } finally {
                ((ByteBuf) decoded).release();
            }
            return bytes;
        } else {
            // A null result tells the framework that a full frame has not arrived yet, so null is
            // passed back as is.
            return decoded;
        }
    }

}
