/*
 * Static entry points that hide the implementation class. Builders come from a fresh
 * implementation instance, and the two conversions delegate to its static methods.
 */
package org.belverex.hccp.platform.common.msg;

public final class PlatformMessageUtils {
	private PlatformMessageUtils() {
	}
	
	public static PlatformMessage.Builder newBuilder() {
		PlatformMessageImpl impl = new PlatformMessageImpl();
		PlatformMessage.Builder builder = impl.builder();
		return builder;
	}
	
	public static byte[] serialize(PlatformMessage message) {
		// Any other PlatformMessage implementation throws ClassCastException here.
		return PlatformMessageImpl.serialize((PlatformMessageImpl) message);
	}

	public static PlatformMessage deserialize(byte[] bytes) {
		return PlatformMessageImpl.deserialize(bytes);
	}
	

}
