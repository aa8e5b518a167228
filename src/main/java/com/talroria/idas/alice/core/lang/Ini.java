/*
 * Parses an INI stream once in the constructor. Each line is routed either to the root Properties
 * or to the Properties of the latest section header. Sections keep first-appearance order in a
 * LinkedHashMap.
 */
package com.talroria.idas.alice.core.lang;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * INI文件（UTF-8）：[节] 下的 键=值，第一个节之前的为根属性；'#'、';' 开头为注释。
 */
public class Ini {
	private final Properties root = new Properties();

	private final Map<String, Properties> sections = new LinkedHashMap<String, Properties>();

	public Ini(InputStream in) {
		Properties current = root;
		// Ios.readLines reads and closes the stream, so the caller must not reuse it.
		for (String line : Ios.readLines(in)) {
			String trim = line.trim();
			// Only whole-line comments are recognised; in "k=v # note" the value is "v # note".
			if (trim.length() == 0 || trim.startsWith("#") || trim.startsWith(";")) {
				continue;
			}
			if (trim.startsWith("[") && trim.endsWith("]")) {
				String name = trim.substring(1, trim.length() - 1).trim();
				// A repeated section header reuses the existing Properties, so both blocks merge
				// and later keys overwrite earlier ones.
				current = sections.get(name);
				if (current == null) {
					current = new Properties();
					sections.put(name, current);
				}
				continue;
			}
			int pos = trim.indexOf('=');
			// Lines without '=', or beginning with '=', are dropped. The first '=' splits, so "a =
			// b=c" gives key "a" and value "b=c".
			if (pos > 0) {
				current.setProperty(trim.substring(0, pos).trim(), trim.substring(pos + 1).trim());
			}
		}
	}

	public Set<String> sections() {
		return sections.keySet();
	}

	/**
	 * Returns null for a name that never appeared as a section.
	 */
	public Properties properties(String section) {
		return sections.get(section);
	}

	public Set<String> properties() {
		return root.stringPropertyNames();
	}

	public String getProperty(String key) {
		return root.getProperty(key);
	}
}
