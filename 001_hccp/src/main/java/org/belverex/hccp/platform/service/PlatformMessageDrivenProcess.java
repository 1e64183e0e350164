/*
 * An ApplicationProcess that carries the PlatformMessage it was created for; only code in this
 * package can set it, and until then the getter returns null.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.PlatformMessage;

public abstract class PlatformMessageDrivenProcess extends ApplicationProcess {

	private PlatformMessage platformMessage;
	
	final void setPlatformMessage(PlatformMessage platformMessage){
		this.platformMessage = platformMessage;
	}
	
	public final PlatformMessage getPlatformMessage(){
		return platformMessage;
	}
}
