/*
 * Tests core helpers. CalendarUtils parses and formats dates. ClazzUtils scans the classpath by
 * pattern and makes instances. Reflections reads and writes fields. ConfigUtils reads config lines
 * with a minimum field count, InOutUtils reads classpath resources, and HostPort parses host:port
 * strings with defaults.
 */
package com.talroria.idas.alice.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talroria.idas.alice.config.bean.ConfigBean;
import com.talroria.idas.alice.core.exception.UamException;
import com.talroria.idas.alice.core.joou.UNumber;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class CoreUtilTest {
	@Test
	public void calendarUtils() throws Exception {
		Date d = CalendarUtils.parse("2024-03-01 08:09:10");
		assertEquals("2024-03-01 08:09:10", CalendarUtils.format(d));
		assertEquals("20240301", CalendarUtils.format(d, "yyyyMMdd"));
		// Parsing with a custom pattern gives the same instant.
		assertEquals(d, CalendarUtils.parse("01/03/2024 08:09:10", "dd/MM/yyyy HH:mm:ss"));
		try {
			// 31 February is rejected, so parsing does not roll over, and the error is raised as
			// UamException.
			CalendarUtils.parse("31/02/2024 08:09:10", "dd/MM/yyyy HH:mm:ss");
			fail();
		} catch (UamException expected) {
		}
	}

	@Test
	public void clazzUtilsScansByPattern() {
		// Keeps UNumber subtypes found by the path pattern but not UNumber itself. The names are
		// sorted before comparing because scan order is not fixed.
		Class<?>[] found = ClazzUtils.getClasses("com/talroria/idas/alice/core/joou/U*.class",
				o -> UNumber.class.isAssignableFrom((Class<?>) o) && o != UNumber.class);
		List<String> names = new ArrayList<>();
		for (Class<?> c : found) {
			names.add(c.getSimpleName());
		}
		names.sort(null);
		assertEquals(Arrays.asList("UByte", "UInteger", "ULong", "UShort"), names);
		assertTrue(ClazzUtils.classExists("java.lang.String"));
		assertFalse(ClazzUtils.classExists("no.Such"));
		assertTrue(ClazzUtils.newInstance("com.talroria.idas.alice.config.bean.ConfigBean") instanceof ConfigBean);
	}

	@Test
	public void reflectionsGetAndSet() {
		ConfigBean bean = new ConfigBean();
		Reflections.setFieldValue(bean, "lastModified", 5L);
		assertEquals(5L, Reflections.getFieldValue(bean, "lastModified"));
		// An unknown field name reads as null instead of throwing.
		assertNull(Reflections.getFieldValue(bean, "nothing"));
	}

	@Test
	public void inOutUtilsAndConfigLines() {
		final List<String> rows = new ArrayList<>();
		// With a minimum of 2 fields, the comment line and the one-field line "short" are skipped.
		// The leading space before c goes, while the space in "d " stays.
		ConfigUtils.loadConfig(new ByteArrayInputStream("# c\na,b\nshort\n c,d ,e\n".getBytes(StandardCharsets.UTF_8)), 2,
				fields -> rows.add(String.join("|", fields)));
		assertEquals(Arrays.asList("a|b", "c|d |e"), rows);
		assertTrue(InOutUtils.readFileToString("envspace.props").contains("CONFIGAESKEY"));
		try {
			// A missing resource throws UamException.
			InOutUtils.readUniqueClasspathResouces("no-such-file.txt");
			fail();
		} catch (UamException expected) {
		}
	}

	@Test
	public void hostPort() {
		HostPort hp = new HostPort("redis.local:6380");
		assertEquals("redis.local", hp.getHost());
		assertEquals(6380, hp.getPort());
		// A null host falls back to 127.0.0.1. A non-numeric port takes the given default, and a
		// missing port gives 80.
		assertEquals("127.0.0.1", new HostPort(null, 11211).getHost());
		assertEquals(11211, new HostPort("h:x", 11211).getPort());
		assertEquals(80, new HostPort("h").getPort());
	}
}
