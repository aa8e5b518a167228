/*
 * Tests DateUtil differences, rounding and conversions on "yyyy-MM-dd HH:mm:ss" strings,
 * CSVLineReader quoting rules, and Beans.setProperty conversion with its ignored cases.
 */
package com.talroria.idas.alice.core.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talroria.idas.alice.config.bean.ConfigBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class CoreLangTest {
	@Test
	public void dateUtilDifferences() throws Exception {
		String start = "2024-03-01 00:00:00";
		String end = "2024-03-01 01:00:00";
		assertEquals(3600, DateUtil.compareStartAndEndtoSecond(start, end));
		assertEquals(60, DateUtil.compareStartAndEndtoMinute(start, end));
		assertEquals(-60, DateUtil.compareStartAndEndtoMinute(end, start));
		// A null start gives -1 instead of throwing.
		assertEquals(-1, DateUtil.compareStartAndEndtoMinute(null, end));
		assertEquals(3600, DateUtil.diff(start, end));
		// Converting to a long and back gives the same string.
		assertEquals(end, DateUtil.long2Date(DateUtil.date2Long(end)));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// rounded up to whole hours/days
		assertEquals(2, DateUtil.compare(f.parse(start), f.parse("2024-03-01 01:30:00"), Calendar.HOUR));
		// These dates are 47 hours apart, with the later one given first, and the result is 1.
		assertEquals(1, DateUtil.getIntervalDays(f.parse("2024-03-02 23:00:00"), f.parse(start)));
		// 30 days × 86 400 000 ms = 2 592 000 000 ms.
		assertEquals(2592000000L, DateUtil.calPasswordExpirationTime(30));
	}

	@Test
	public void csvLineReaderQuotes() {
		CSVLineReader r = new CSVLineReader();
		// The space before d is trimmed, and the comma inside quotes stays in the cell.
		assertArrayEquals(new String[] {"a", "b,c", "d"}, r.parseLine("a,\"b,c\", d"));
		// Inside quotes a doubled quote reads as one quote.
		assertArrayEquals(new String[] {"a", "say \"hi\""}, r.parseLine("a,\"say \"\"hi\"\"\""));
		// a quote left open runs to the end of the line, once
		assertArrayEquals(new String[] {"a", "b"}, r.parseLine("a,\"b"));
		// A trailing comma adds an empty last cell.
		assertArrayEquals(new String[] {"a", ""}, r.parseLine("a,"));
	}

	@Test
	public void beansSetPropertyConverts() {
		ConfigBean bean = new ConfigBean();
		// The string "77" is converted to the long property type.
		Beans.setProperty(bean, "lastModified", "77");
		assertEquals(77L, bean.getLastModified());
		// unknown property and null bean are ignored
		Beans.setProperty(bean, "nothing", "1");
		Beans.setProperty(null, "lastModified", "1");
		assertEquals(77L, bean.getLastModified());
	}
}
