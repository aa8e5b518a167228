/*
 * Tests the configuration manager over the shipped settings and test files in ini, xml, properties
 * and csv forms. It covers typed getters with and without defaults, placeholder and {AES} values,
 * binding keys to objects through BeanAppliable, and loading from a stream. useResources narrows
 * lookups for the calling thread only, so clear() runs clearResources after every test to stop one
 * narrowing from leaking into the next.
 */
package com.talroria.idas.alice.config.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talroria.idas.alice.config.base.BeanAppliable;
import com.talroria.idas.alice.config.base.ConfigMgr;
import com.talroria.idas.alice.config.base.Configurable;
import com.talroria.idas.alice.config.bean.ConfigBean;
import com.talroria.idas.alice.config.exception.ConfigConvertException;
import com.talroria.idas.alice.config.exception.ConfigNotFoundException;
import com.talroria.idas.alice.core.exception.UamException;
import com.talroria.idas.alice.core.lang.Ios;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The configuration manager over the shipped envspace.props and uamconfig/ (main) plus the test's
 * uamconfig/coretest/ files in each format.
 */
public class ConfigMgrFactoryTest {
	/**
	 * Loaded configs point back to this instance, as loadConfigFromStream checks by identity.
	 */
	private final ConfigMgr mgr = ConfigMgrFactory.getConfigMgr();

	/** Takes every CSV row of its key: a row is a String[], repeated keys a List of them. */
	public static class Rows implements BeanAppliable {
		/**
		 * Filled across apply calls, so one instance bound to several keys collects all their
		 * rows.
		 */
		final List<String[]> rows = new ArrayList<>();

		@Override
		public boolean apply(Configurable origin, Configurable config, String key) {
			Object v = config.getConfigProperties().get(key);
			if (v instanceof List) {
				for (Object o : (List<?>) v) {
					rows.add((String[]) o);
				}
			} else if (v instanceof String[]) {
				rows.add((String[]) v);
			}
			return true;
		}
	}

	@After
	public void clear() {
		mgr.clearResources();
	}

	@Test
	public void loadsEveryFormatFromShippedSettings() throws Exception {
		// shipped: {AES} value decrypted with CONFIGAESKEY from envspace.props
		assertEquals("AliceCookiePwd16", mgr.getString("COOKIE_CUSTPWD_ENKEY"));
		assertEquals("AliceConfigKey01", mgr.getEnvConfig().getString("CONFIGAESKEY"));
		assertEquals("classpath:/uamconfig", mgr.getEnvConfig().getString("envspacedir"));
		// .ini: root keys, sections as "section^key", inheritance through "section^parent"
		assertEquals("rootvalue", mgr.getString("coretest.root"));
		assertEquals("child", mgr.getString("coretest.child^name"));
		assertEquals(30, mgr.getInt("coretest.child^timeout"));
		assertTrue(mgr.existsConfig("coretest.child^timeout"));
		assertNull(mgr.getString("coretest.child^missing"));
		// .xml: ${...} from the same file, {AES}
		assertEquals("http://127.0.0.1:8080/app", mgr.getString("coretest.url"));
		assertEquals("secret-pass", mgr.getString("coretest.pwd"));
		// .properties: typed lookups
		assertEquals(42, mgr.getInt("coretest.int"));
		assertEquals(9999999999L, mgr.getLong("coretest.long"));
		assertEquals(2.5, mgr.getDouble("coretest.double"), 0);
		// getFloat with a default reads the same 2.5 as getDouble.
		assertEquals(2.5f, mgr.getFloat("coretest.double", 0f), 0);
		assertTrue(mgr.getBoolean("coretest.bool"));
		// .csv: a two-cell row is a String value
		assertEquals("1", mgr.getString("coretest.one"));
		// the simple manager reads the same settings
		assertEquals("AliceCookiePwd16", ConfigMgrFactory.getSimpleConfigMgr().getString("COOKIE_CUSTPWD_ENKEY"));
	}

	@Test
	public void defaultsAndErrors() {
		// A missing, non-numeric or empty value gives the default of 7. Lookups without a default
		// throw instead, as checked below.
		assertEquals(7, mgr.getInt("coretest.none", 7));
		assertEquals(7, mgr.getInt("coretest.bad", 7));
		assertEquals(7, mgr.getInt("coretest.empty", 7));
		assertEquals("d", mgr.getString("coretest.none", "d"));
		assertFalse(mgr.getBoolean("coretest.none", false));
		assertEquals(3L, mgr.getLong("coretest.bad", 3L));
		// an unknown placeholder stays, a cycle is an error
		assertEquals("${coretest.nowhere}", mgr.getString("coretest.unknown"));
		try {
			mgr.getString("coretest.loop");
			fail();
		} catch (UamException expected) {
		}
		try {
			mgr.getInt("coretest.none");
			fail();
		} catch (ConfigNotFoundException expected) {
		}
		try {
			mgr.getInt("coretest.bad");
			fail();
		} catch (ConfigConvertException expected) {
			// The conversion error wraps the parser's NumberFormatException as its cause.
			assertTrue(expected.getCause() instanceof NumberFormatException);
		}
	}

	@Test
	public void objectsAndBeans() {
		// Reads an object from one named resource and binds its lastModified.
		ConfigBean bean = mgr.getResource("coretest.properties").getConfig().getObject("coretest.bean");
		assertEquals(1234L, bean.getLastModified());

		Rows rows = mgr.getObject("coretest.row", Rows.class);
		assertEquals(2, rows.rows.size());
		// The key is the first cell, and a quoted "b,c" stays one cell.
		assertArrayEquals(new String[] {"coretest.row", "a", "b,c", "d"}, rows.rows.get(0));
		assertNull(mgr.getObject("coretest.none", Rows.class));
		// One Rows instance per key, so two keys give two objects.
		Collection<Rows> all = mgr.getObjects(Rows.class, "coretest.row", "coretest.one");
		assertEquals(2, all.size());
	}

	@Test
	public void useResourceNarrowsLookupsPerThread() throws Exception {
		// Narrows this thread to the ini file: its keys resolve, keys from other files read as
		// null, and getConfigKeys lists only its keys.
		assertEquals(1, mgr.useResources("coretest.ini").size());
		assertEquals("rootvalue", mgr.getString("coretest.root"));
		assertNull(mgr.getString("coretest.int"));
		assertTrue(mgr.getConfigKeys().contains("coretest.base^timeout"));
		assertFalse(mgr.getConfigKeys().contains("coretest.int"));
		String[] seen = new String[1];
		// A second thread is not narrowed and still reads the properties value, as a String.
		Thread other = new Thread(() -> seen[0] = mgr.getString("coretest.int"));
		other.start();
		other.join();
		assertEquals("42", seen[0]);
		// After clearResources the narrowing is gone, and the typed lookup works on this thread
		// again.
		mgr.clearResources();
		assertEquals(42, mgr.getInt("coretest.int"));
		// An unknown resource name gives null, not an exception.
		assertNull(mgr.getResource("no-such-file"));
	}

	@Test
	public void loadConfigFromStream() {
		// Parses the stream as properties, skipping the "#" comment line.
		Configurable c = mgr.loadConfig(Ios.toInputStream("k = v\n# c\n"), PropsConfig.class);
		assertEquals("v", c.getString("k"));
		assertTrue(c.getConfigManager() == mgr);
	}
}
