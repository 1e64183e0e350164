/*
 * Splits a 19-character trace number into an 8-character leading number and an 11-character
 * sequence, throwing ServiceException for null, blank, wrong-length or non-numeric input.
 */
package org.belverex.hccp.platform.service;

import org.apache.commons.lang3.StringUtils;

public class PlatformTraceNoUtils {

	private PlatformTraceNoUtils(){};
	
	public static long getDateFromTraceNo(String traceNo){
		if(StringUtils.trimToNull(traceNo) == null || traceNo.length() != 19)
			throw new ServiceException(new StringBuilder("Bad Platform TraceNo:").append(traceNo).toString());
		
		long date;
		try{
			date = Long.parseLong(traceNo.substring(0, 8));
		}catch(NumberFormatException e){
			throw new ServiceException(new StringBuilder("Bad Platform TraceNo:").append(traceNo).toString());
		}
		
		// Bounds are inclusive, so a leading part such as 00000001 is rejected.
		if(date < 19990101L || date > 20990101L)
			throw new ServiceException(new StringBuilder("Bad Platform TraceNo:").append(traceNo).toString());
		
		return date;
	}
	
	public static long getSeqnFromTraceNo(String traceNo){
		if(StringUtils.trimToNull(traceNo) == null || traceNo.length() != 19)
			throw new ServiceException(new StringBuilder("Bad Platform TraceNo:").append(traceNo).toString());
		
		try{
			// Parses the last 11 characters, so 00000000042 gives 42; the leading 8 are not
			// checked here.
			return Long.parseLong(traceNo.substring(8));
		}catch(NumberFormatException e){
			throw new ServiceException(new StringBuilder("Bad Platform TraceNo:").append(traceNo).toString());
		}
	}
}
