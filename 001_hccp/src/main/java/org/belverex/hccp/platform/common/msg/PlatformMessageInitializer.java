/*
 * Receives a PlatformMessage to initialize and returns nothing.
 */
package org.belverex.hccp.platform.common.msg;

public interface PlatformMessageInitializer {

	void initPlatformMessage(final PlatformMessage message);

}
