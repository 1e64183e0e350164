/*
 * Holds the flow steps that the test processes call by name. Each step appends its name to the
 * response's comma-separated "trail". Some steps also set "greeting", poll for readiness, resume
 * the process later or exchange a line with a peer.
 */
package org.belverex.hccp.example.process;

import org.belverex.hccp.platform.common.msg.PlatformMessage;
import org.belverex.hccp.platform.common.process.PlatformProcess;
import org.belverex.hccp.platform.service.PlatformMessageDrivenProcess;

/**
 * The steps of the test flows (src/test/resources/process/*.proc); each writes its name into the
 * response's "trail".
 */
@PlatformProcess("exampleProcess")
public class ExampleProcess extends PlatformMessageDrivenProcess {

	/**
	 * Counts calls to ready on this instance; it is never reset.
	 */
	private int polls;

	private void step(String name) {
		PlatformMessage.M response = getPlatformMessage().builder().getResponse();
		String trail = getPlatformMessage().visitor().getResponse().getValue("trail", false);
		// The first step writes its name alone, and later ones append after a comma, e.g.
		// "prepare", then "prepare,greet".
		response.newValue("trail").set(trail.isEmpty() ? name : trail + "," + name);
	}

	public void prepare() {step("prepare");}

	public void collect() {
		step("collect");
		getPlatformMessage().builder().getResponse().newValue("greeting")
				.set(getPlatformMessage().visitor().getScc().getValue("greeting", false));
	}

	public void unavailable() {step("unavailable");}

	public void greet() {
		step("greet");
		getPlatformMessage().builder().getResponse().newValue("greeting")
				.set("你好," + getPlatformMessage().visitor().getRequest().getValue("name", false));
	}

	public Boolean ready() {
		step("poll");
		// The first call returns false and every later call returns true; each call adds "poll" to
		// the trail.
		return ++polls > 1;
	}

	public void later() {
		step("later");
		// The step returns at once; a separate thread calls resume after about 300 ms, and still
		// calls it if the sleep is interrupted.
		new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			resume();
		}).start();
	}

	public void resumed() {step("resumed");}

	public void ask(PlatformMessage request) {
		request.builder().getRequest().newValue("line").set("ping");
	}

	public void answered(PlatformMessage response, Throwable e) {
		// Adds the peer's answer line to the trail, or "refused" when the exchange failed.
		step(e == null ? response.visitor().getResponse().getValue("line", false) : "refused");
	}

	@Override
	protected String getProcessCode() {return getCode();}

	@Override
	protected String getProcessName() {return "示例流程";}
}
