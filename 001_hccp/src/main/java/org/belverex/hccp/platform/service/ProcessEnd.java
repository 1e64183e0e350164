/*
 * Terminal process element carrying a ProcessResult; because the constructor is private, instances
 * come only from fromCode.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.tx.ProcessResult;

final class ProcessEnd extends ProcessElement2 {

	private ProcessResult result = ProcessResult.UNDETERMINED;
	
	/**
	 * Maps "-1" to SUCCESS, "-2" to FAIL, "-3" to SEVERE and "-4" to ABORT. Any other code,
	 * including null, yields null instead of an element, so callers can test it with isValidCode
	 * first.
	 */
	static ProcessEnd fromCode(String code) {
		if ("-1".equals(code))  {
			return new ProcessEnd(ProcessResult.SUCCESS);
		} else if ("-2".equals(code)) {
			return new ProcessEnd(ProcessResult.FAIL);
		} else if ("-3".equals(code)) {
			return new ProcessEnd(ProcessResult.SEVERE);
		} else if ("-4".equals(code)) {
			return new ProcessEnd(ProcessResult.ABORT);
		} else {
			return null;
		}
	}
	
	static boolean isValidCode(String code) {
		if ("-1".equals(code))  {
			return true;
		} else if ("-2".equals(code)) {
			return true;
		} else if ("-3".equals(code)) {
			return true;
		} else if ("-4".equals(code)) {
			return true;
		} else {
			return false;
		}
	}
	
	private ProcessEnd(ProcessResult result) {
		super();
		this.result = result;
	}

	final ProcessResult getResult() {
		return result;
	}

	@Override
	public final String toString() {
		return "ProcessEnd{" +
				"result=" + result +
				'}';
	}
}
