/*
 * Maps each process outcome to a fixed integer code and back, through a lookup table filled once
 * when the enum class loads.
 */
package org.belverex.hccp.platform.common.tx;

import java.util.HashMap;
import java.util.Map;

public enum ProcessResult {
	UNDETERMINED(0), SUCCESS(1), FAIL(-2), SEVERE(-3), ABORT(-4);

	private int code;
	private static Map<Integer, ProcessResult> codeToResult = new HashMap<>();

	static {
		for (ProcessResult result : ProcessResult.values()) {
			codeToResult.put(result.code, result);
		}
	}

	private ProcessResult(int code) {
		this.code = code;
	}

	public int value() {
		return this.code;
	}

	/**
	 * Reverse lookup by code, e.g. -2 gives FAIL; -1 is unassigned and, like any unknown code,
	 * throws IllegalArgumentException.
	 */
	public static ProcessResult valueOf(int code) {
		ProcessResult result = codeToResult.get(code);
		if (result == null)
			throw new IllegalArgumentException("Bad value:".concat(String.valueOf(code)));
		return result;
	}
}
