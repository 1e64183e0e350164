/*
 * Converts between longs and zero-padded decimal digit byte arrays of 8 or 4 places, using the
 * platform default charset.
 */
package org.belverex.hccp.platform.common.utils;

public class SizeUtils {

	public static final long stringToLong8(byte[] bytes) {
		final String message = new String(bytes);
		return Long.parseLong(message);
	}


	public static final long stringToLong4(byte[] bytes) {
		final String message = new String(bytes);
		return Long.parseLong(message);
	}


	public static final byte[] longToString8(long message) {
		// Pads to at least 8 digits, e.g. 42 becomes "00000042"; values that need more digits are
		// not cut.
		final String stringMessage = String.format("%08d", message);
		return stringMessage.getBytes();
	}


	public static final byte[] longToString4(long message) {
		final String stringMessage = String.format("%04d", message);
		return stringMessage.getBytes();
	}
	
}
