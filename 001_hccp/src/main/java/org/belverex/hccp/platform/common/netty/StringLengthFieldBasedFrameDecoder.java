/*
 * Netty frame decoder whose length field holds ASCII decimal digits rather than a binary integer.
 * Each constructor hands its settings to LengthFieldBasedFrameDecoder and keeps the field width.
 * The overridden length reader copies that many bytes at the field offset, logs them as hex and
 * parses them as a long. The base class then applies length adjustment, byte stripping and the
 * maximum frame length to that value.
 */
package org.belverex.hccp.platform.common.netty;

import com.google.common.io.BaseEncoding;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;

import org.belverex.hccp.platform.common.PLOG;

public class StringLengthFieldBasedFrameDecoder extends LengthFieldBasedFrameDecoder {
	/**
	 * The length reader takes its width from this field instead of its own length argument.
	 */
	private final int lengthFieldLength;
	
	public StringLengthFieldBasedFrameDecoder(int lengthFieldLength) {
		// No practical size cap, with the length field at the very start of each frame.
		super(Integer.MAX_VALUE, 0, lengthFieldLength);
		this.lengthFieldLength = lengthFieldLength;
	}
	
	public StringLengthFieldBasedFrameDecoder(int maxFrameLength, int lengthFieldLength) {
		super(maxFrameLength, 0, lengthFieldLength);
		this.lengthFieldLength = lengthFieldLength;
	}
	
	public StringLengthFieldBasedFrameDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength) {
		super(maxFrameLength, lengthFieldOffset, lengthFieldLength);
		this.lengthFieldLength = lengthFieldLength;
	}
	
	public StringLengthFieldBasedFrameDecoder(int maxFrameLength,
	                                          int lengthFieldOffset, int lengthFieldLength,
	                                          int lengthAdjustment, int initialBytesToStrip) {
		super(maxFrameLength,
				lengthFieldOffset, lengthFieldLength,
				lengthAdjustment, initialBytesToStrip);
		this.lengthFieldLength = lengthFieldLength;
	}
	
	public StringLengthFieldBasedFrameDecoder(int maxFrameLength,
	                                          int lengthFieldOffset, int lengthFieldLength,
	                                          int lengthAdjustment, int initialBytesToStrip, boolean failFast) {
		super(maxFrameLength,
				lengthFieldOffset, lengthFieldLength,
				lengthAdjustment, initialBytesToStrip, failFast);
		this.lengthFieldLength = lengthFieldLength;
	}
	
	public StringLengthFieldBasedFrameDecoder(
			ByteOrder byteOrder, int maxFrameLength,
			int lengthFieldOffset, int lengthFieldLength,
			int lengthAdjustment, int initialBytesToStrip, boolean failFast) {
		super(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength,
				lengthAdjustment, initialBytesToStrip, failFast);
		this.lengthFieldLength = lengthFieldLength;
	}
	
	@Override
	protected long getUnadjustedFrameLength(ByteBuf buf, int offset, int length, ByteOrder order) {
		// For a width of 6 and bytes "000042", the frame body length read here is 42.
		byte[] bs = new byte[lengthFieldLength];
		buf.getBytes(offset, bs, 0, lengthFieldLength);
		PLOG.dev.debug("StringLengthFieldBasedFrameDecoder length bytes {}", BaseEncoding.base16().encode(bs));
		// Decoded with the platform default charset; plain ASCII digits come out the same under
		// common defaults.
		String lengthText = new String(bs);
		// parseLong accepts a leading sign, but a space or any other non-digit throws
		// NumberFormatException; the byte order argument plays no part.
		long total = Long.parseLong(lengthText);
		return total;
	}
}
