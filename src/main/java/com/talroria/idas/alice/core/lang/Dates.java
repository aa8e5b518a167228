/*
 * Extends CalendarUtils with a current-time shortcut and a parse that wraps the checked
 * ParseException.
 */
package com.talroria.idas.alice.core.lang;

import com.talroria.idas.alice.core.exception.UamException;
import com.talroria.idas.alice.core.util.CalendarUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * 日期工具，即 CalendarUtils（yyyy-MM-dd HH:mm:ss）；parse 不抛受检异常。
 */
public abstract class Dates extends CalendarUtils {
	public static String now() {
		return timeNow();
	}

	/**
	 * Hides the inherited parse; unparseable text surfaces as UamException with the ParseException
	 * as cause.
	 */
	public static Date parse(String str) {
		try {
			return CalendarUtils.parse(str);
		} catch (ParseException e) {
			throw new UamException(e);
		}
	}
}
