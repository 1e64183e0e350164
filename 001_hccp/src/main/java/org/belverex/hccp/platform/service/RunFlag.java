/*
 * Two-state flag that starts IDLE; activate and deactivate switch between the states, and isActive
 * reports whether it is ACTIVE.
 */
package org.belverex.hccp.platform.service;

/**
 * Simple run flag.
 *
 */
final class RunFlag {

	private final static int IDLE = 0;
	private final static int ACTIVE = 1;

	private int state = IDLE;

	final boolean isActive() {
		return this.state == ACTIVE ? true : false;
	}

	final void activate() {
		this.state = ACTIVE;
	}

	final void deactivate() {
		this.state = IDLE;
	}
}
