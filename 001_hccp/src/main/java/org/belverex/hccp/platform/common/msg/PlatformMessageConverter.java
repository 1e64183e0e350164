/*
 * Serializes a PlatformMessage to bytes and parses bytes back into one.
 */
package org.belverex.hccp.platform.common.msg;

public interface PlatformMessageConverter {

	byte[] fromPlatformMessage(final PlatformMessage message);

	PlatformMessage toPlatformMessage(final byte[] bytes);

}
