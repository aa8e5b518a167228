/*
 * Packs Calendar fields into sortable decimal numbers, and formats or parses dates with two shared
 * formatters or a caller-given pattern. getSecond builds on getMinute, which builds on getDay;
 * each step shifts the previous value left by decimal digits and adds the next fields.
 */
package com.talroria.idas.alice.core.util;

import com.talroria.idas.alice.core.exception.UamException;
import com.talroria.idas.alice.core.lang.ThreadSafeSimpleDateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public abstract class CalendarUtils {
	public static final ThreadSafeSimpleDateFormat STD_DATE_FORMAT = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final ThreadSafeSimpleDateFormat STD_DATE_FORMAT2 = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public static long getDay(Calendar cal) {
		// Calendar months start at 0, hence the +1; month index 2 and day 5 give lower digits
		// 0305, so plain numeric order matches date order.
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}

	public static long getMinute(Calendar cal) {
		// Multiplying by 10000L widens to long before the value would pass the int range; hour 9
		// and minute 7 append 0907.
		return getDay(cal) * 10000L + cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
	}

	public static long getSecond(Calendar cal) {
		return getMinute(cal) * 100L + cal.get(Calendar.SECOND);
	}

	public static String timeNow() {
		return STD_DATE_FORMAT.format(Calendar.getInstance().getTime());
	}

	public static String format(Date date, String pattern) {
		return org.apache.commons.lang.time.DateFormatUtils.format(date, pattern);
	}

	public static String format(Date date) {
		return STD_DATE_FORMAT.format(date);
	}

	public static String format(long millis) {
		return STD_DATE_FORMAT.format(new Date(millis));
	}

	public static Date parse(String str) throws ParseException {
		return STD_DATE_FORMAT.parse(str);
	}

	public static Date parse(String str, String pattern) {
		try {
			Date date = org.apache.commons.lang.time.DateUtils.parseDate(str, new String[] { pattern });
			// Parsing alone can accept text that is not written exactly in the pattern, such as a
			// day that rolls over into the next month or a missing zero pad. Re-formatting and
			// comparing the result with the input rejects such text.
			String reformated = format(date, pattern);

			if (str.equals(reformated)) {
				return date;
			} else {
				throw new UamException("Unable to parse date from " + str + " by format " + pattern);
			}
		} catch (ParseException e) {
			throw new UamException(e);
		}
	}
}
