/*
 * Gives microseconds as System.nanoTime divided by 1000, truncated; only differences between
 * readings are meaningful.
 */
package org.belverex.hccp.platform.service;

final class NanoTimeSource extends TimestampSource {
	@Override
	final long getTimestamp() {
		return System.nanoTime()/1000;
	}
}
