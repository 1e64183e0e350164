/*
 * Abstract base for the timestamp sources; each subclass returns a long from getTimestamp.
 */
package org.belverex.hccp.platform.service;

abstract class TimestampSource {
	abstract long getTimestamp();
}
