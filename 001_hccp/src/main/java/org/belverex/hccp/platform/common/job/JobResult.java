/*
 * Job outcomes, each paired with a fixed integer code; value() returns the code, and valueOf(int)
 * maps a code back through a table that is filled once at class load.
 */
package org.belverex.hccp.platform.common.job;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of a Job.
 */
public enum JobResult
{
	UNDETERMINED(0), SUCCESS(1), FAIL(2), SEVERE(3);

	private int code;

	private static Map<Integer, JobResult> byCode = new HashMap<Integer, JobResult>();

	static {
		for (final JobResult result : values()) {
			byCode.put(result.code, result);
		}
	}

	private JobResult(final int code) {
		this.code = code;
	}

	/**
	 * Unknown codes fail fast: valueOf(2) returns FAIL, while valueOf(4) throws
	 * IllegalArgumentException with the message "Bad value:4".
	 */
	public static JobResult valueOf(final int code) {
		JobResult result = byCode.get(code);
		if (result == null) {
			throw new IllegalArgumentException("Bad value:" + code);
		}
		return result;
	}

	public int value() {
		return code;
	}
}
