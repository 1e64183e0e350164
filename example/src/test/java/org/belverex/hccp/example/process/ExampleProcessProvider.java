/*
 * Resolves every platform message to the bean named exampleProcess, whatever the message holds,
 * and leaves each new instance unchanged in initializeProcess.
 */
package org.belverex.hccp.example.process;

import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.service.PlatformMessageDrivenProcess;
import org.belverex.hccp.platform.service.PlatformMessageDrivenProcessProvider;

/**
 * Every flow of the test services runs on ExampleProcess.
 */
public class ExampleProcessProvider extends PlatformMessageDrivenProcessProvider {

	@Override
	protected String resolveBeanName(PlatformMessage message) {return "exampleProcess";}

	@Override
	public void initializeProcess(PlatformMessage message, PlatformMessageDrivenProcess instance) {}
}
