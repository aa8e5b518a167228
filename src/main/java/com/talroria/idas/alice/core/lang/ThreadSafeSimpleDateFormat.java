package com.talroria.idas.alice.core.lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 每个线程一个 SimpleDateFormat。
 */
public class ThreadSafeSimpleDateFormat {
	/**
	 * One SimpleDateFormat per thread, each created lazily with the same pattern, because the
	 * class itself keeps mutable parsing state.
	 */
	private final ThreadLocal<SimpleDateFormat> format;

	public ThreadSafeSimpleDateFormat(final String pattern) {
		format = ThreadLocal.withInitial(() -> new SimpleDateFormat(pattern));
	}

	public String format(Date date) {
		return format.get().format(date);
	}

	public Date parse(String str) throws ParseException {
		return format.get().parse(str);
	}
}
