/*
 * Marks an incoming message as the start of a platform trace before the parent's normal processing
 * runs. It sets a new trace number for this service, the init timestamp, the initial-message
 * marker, and the primary application and service ids, then delegates to the parent.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.PlatformMessage;

final class MessageInitHandler extends DefaultProcessService {

	
	
	@Override
	final void processMessage(final PlatformMessage message,final PlatformMessageSender sender) {
		String platformTraceNo = this.processTraceNoProvider.createTraceNo(this.getServiceId());
		long timestamp = timestampSource.getTimestamp();
		PlatformMessage.Builder b = message.builder();
		b.setPlatformInitTimestamp(String.valueOf(timestamp));
		b.setPlatformTraceNo(platformTraceNo);
		b.setPlatformInitialMessage();
		b.setPrimaryApplicationId(this.getApplicationDefinition().getId());
		b.setPrimaryServiceId(this.getServiceId());
		super.processMessage(message, sender);
	}
}
