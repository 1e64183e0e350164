/*
 * Formats dates as compact digits: HHmmss and yyyyMMdd text, or year*10000 + month*100 + day as an
 * int or long, from a given or the current time.
 */
package org.belverex.hccp.platform.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.joda.time.LocalDate;

public class DateTimeUtils {

	public static String getTimeString(Date current) {
		// A new formatter is made per call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between threads.
		DateFormat df4 = new SimpleDateFormat("HHmmss");
		return df4.format(current);
	}
	
	public static String getDateString(Date current) {
		DateFormat df8 = new SimpleDateFormat("yyyyMMdd");
		return df8.format(current);
	}
	
	public static String getCurrentDateString() {
		Date current = new Date();
		DateFormat df8 = new SimpleDateFormat("yyyyMMdd");
		return df8.format(current);
	}
	
	public static int getCurrentDateInteger() {
		int date8 = 0;
		// Joda LocalDate.now() uses the default time zone; the sum lays the parts out as yyyyMMdd
		// digits, month and day each taking two places.
		LocalDate current = LocalDate.now();
		date8 += current.getYear()*10000;
		date8 += current.getMonthOfYear()*100;
		date8 += current.getDayOfMonth();
		return date8;
	}
	
	public static long getCurrentDateLong() {
		long date8 = 0L;
		LocalDate current = LocalDate.now();
		date8 += current.getYear()*10000;
		date8 += current.getMonthOfYear()*100;
		date8 += current.getDayOfMonth();
		return date8;
	}

	
	public static String getDateStringFromEpochMilli(long epochMilli) {
		// Resolves the instant in the system default zone, so the same millis can give a different
		// day on hosts in different zones.
		LocalDateTime date8 = LocalDateTime.ofInstant(
			    Instant.ofEpochMilli(epochMilli), 
			    ZoneId.systemDefault());
		int date = date8.getYear()*10000 + date8.getMonthValue()*100 + date8.getDayOfMonth();
		return String.valueOf(date);
	}

	/**
	 * Times repeated calls and prints the elapsed milliseconds.
	 */
	public static void main(String[] args) {
		long start, end;
		
		start = System.currentTimeMillis();
		for (long i=0; i<4294967295L; i++) {
			getCurrentDateLong();
		}
		end = System.currentTimeMillis();
		
		System.out.println(end-start);
		
	}

	
}
