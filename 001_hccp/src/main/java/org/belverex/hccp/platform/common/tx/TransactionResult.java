/*
 * Maps each transaction outcome to a non-negative integer code and back, through a table built
 * once when the enum class loads.
 */
package org.belverex.hccp.platform.common.tx;

import java.util.HashMap;
import java.util.Map;

public enum TransactionResult {
	UNDETERMINED(0), SUCCESS(1), FAIL(2), SEVERE(3);

	private int code;
	private static Map<Integer, TransactionResult> codeToResult = new HashMap<>();
	
	static {
		for (TransactionResult result: TransactionResult.values()) {
			codeToResult.put(result.code, result);
		}
	}
	
	private TransactionResult(int code) {
		this.code = code;
	}
	
	public int value() {
		return this.code;
	}
	
	/**
	 * Turns a stored code back into a constant, e.g. 2 gives FAIL; 4 or any unlisted code throws
	 * IllegalArgumentException.
	 */
	public static TransactionResult valueOf(int code) {
		TransactionResult result = codeToResult.get(code);
		if ( result == null)
			throw new IllegalArgumentException("Bad value:".concat(String.valueOf(code)));
		return result;
	}	
}
