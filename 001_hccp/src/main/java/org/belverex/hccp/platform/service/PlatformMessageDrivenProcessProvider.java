/*
 * Every instance the superclass returns is given the triggering PlatformMessage and a code taken
 * from its destination service code, so the message must not be null.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.PlatformMessage;

public abstract class PlatformMessageDrivenProcessProvider extends SpringManagedProcessInstanceProvider<PlatformMessage, PlatformMessageDrivenProcess> {
	
	@Override
	public final PlatformMessageDrivenProcess getProcessInstance(PlatformMessage platformMessage) {
		PlatformMessageDrivenProcess pmdp = super.getProcessInstance(platformMessage);
		pmdp.setPlatformMessage(platformMessage);
		pmdp.setCode(platformMessage.visitor().getDestinationServiceCode());
		return pmdp;
	}
}
