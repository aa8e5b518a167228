/*
 * Reads all lines from a stream and skips blank lines, lines starting with '#' and lines with too
 * few comma-separated fields. Each remaining line's fields go to the converter in file order.
 */
package com.talroria.idas.alice.core.util;

import java.io.InputStream;
import java.util.List;

public class ConfigUtils {
	public static void loadConfig(InputStream in, int minimumFields, LineConverter converter) {
		List<String> lines = InOutUtils.readLines(in);
		for (String line : lines) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			// String.split drops trailing empty fields, so "a,b," counts as two fields against
			// minimumFields.
			String[] fields = line.split(",");
			if (fields.length < minimumFields) {
				continue;
			}
			converter.convert(fields);
		}
	}
}
