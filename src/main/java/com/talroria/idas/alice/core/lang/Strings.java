/*
 * Null-tolerant string helpers, mostly thin delegates to commons-lang StringUtils. They add comma
 * splitting with blank filtering, fixed-width padding, GBK byte-length truncation, numeric checks
 * and a "k:v,k:v" parser. decode builds on parseMapStr, which builds on split, so a change to
 * split's handling of blanks changes both.
 */
package com.talroria.idas.alice.core.lang;

import org.apache.commons.lang3.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字符串工具：空值安全，语义同 commons-lang 的 StringUtils。
 */
public abstract class Strings {
	/**
	 * Looked up once. GBK encodes ASCII in one byte and Chinese characters in two, which
	 * substrbGBK counts on.
	 */
	private static final Charset GBK = Charset.forName("GBK");

	public static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	public static String trim(String s) {
		return StringUtils.trim(s);
	}

	public static boolean equals(String a, String b) {
		return StringUtils.equals(a, b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return StringUtils.equalsIgnoreCase(a, b);
	}

	public static boolean startsWith(String s, String prefix) {
		return StringUtils.startsWith(s, prefix);
	}

	public static boolean endsWith(String s, String suffix) {
		return StringUtils.endsWith(s, suffix);
	}

	public static int indexOf(String s, String search) {
		return StringUtils.indexOf(s, search);
	}

	public static int indexOf(String s, char search) {
		return StringUtils.indexOf(s, search);
	}

	public static String defaultString(String s, String def) {
		// An empty string also counts as missing: defaultString("", "x") gives "x", while
		// sNull("", "x") keeps "".
		return StringUtils.defaultIfEmpty(s, def);
	}

	public static String sNull(String s, String def) {
		return s == null ? def : s;
	}

	public static String capitalize(String s) {
		return StringUtils.capitalize(s);
	}

	public static String uncapitalize(String s) {
		return StringUtils.uncapitalize(s);
	}

	public static String substring(String s, int start, int end) {
		return StringUtils.substring(s, start, end);
	}

	public static String substringBefore(String s, String separator) {
		return StringUtils.substringBefore(s, separator);
	}

	public static String substringAfter(String s, String separator) {
		return StringUtils.substringAfter(s, separator);
	}

	public static String substringBeforeLast(String s, String separator) {
		return StringUtils.substringBeforeLast(s, separator);
	}

	public static String substringAfterLast(String s, String separator) {
		return StringUtils.substringAfterLast(s, separator);
	}

	public static String substringBetween(String s, String open, String close) {
		return StringUtils.substringBetween(s, open, close);
	}

	public static String replace(String s, String search, String replacement) {
		return StringUtils.replace(s, search, replacement);
	}

	public static String join(Object[] array, String separator) {
		return StringUtils.join(array, separator);
	}

	/** 以逗号拆分，去掉空白项。 */
	public static String[] split(String s) {
		// Same call as splitIgnoreBlank, so " a, ,b " gives "a", "b".
		return split(s, ",", true);
	}

	public static String[] splitIgnoreBlank(String s) {
		return split(s, ",", true);
	}

	/**
	 * 拆分，保留所有的项；ignoreBlank 时每项去空白并去掉空项。null 得到空数组。
	 */
	public static String[] split(String s, String separator, boolean ignoreBlank) {
		if (s == null) {
			return new String[0];
		}
		// Preserving tokens keeps empty items: "a,,b" gives "a", "", "b", and "a," ends with "".
		String[] parts = StringUtils.splitByWholeSeparatorPreserveAllTokens(s, separator);
		if (!ignoreBlank) {
			return parts;
		}
		List<String> list = new ArrayList<String>();
		for (String part : parts) {
			// Blank items are dropped and kept items are trimmed.
			if (!isBlank(part)) {
				list.add(part.trim());
			}
		}
		return list.toArray(new String[0]);
	}

	/** 右补 pad 到 width 长，长的截到 width。 */
	public static String alignRight(String s, int width, char pad) {
		// Null counts as empty. alignRight("ab", 4, '*') gives "ab**" and ("abcdef", 4, '*') gives
		// "abcd"; text is padded on the right despite the name.
		String str = s == null ? "" : s;
		if (str.length() >= width) {
			return str.substring(0, width);
		}
		return StringUtils.rightPad(str, width, pad);
	}

	public static byte[] getGBKBytes(String s) {
		return s.getBytes(GBK);
	}

	/** 截取到不超过 len 个GBK字节，不拆开字符。 */
	public static String substrbGBK(String s, int len) {
		int bytes = 0;
		int i = 0;
		// s must not be null. Each character's own GBK length is added until the next one would
		// pass len: "ab中文" with len 3 counts 1, 2, then 中 would make 4, so it returns "ab".
		for (; i < s.length(); i++) {
			int n = String.valueOf(s.charAt(i)).getBytes(GBK).length;
			if (bytes + n > len) {
				break;
			}
			bytes += n;
		}
		return s.substring(0, i);
	}

	public static boolean isInteger(String s) {
		try {
			// Null, "" and "2147483648" all give false here; isLong accepts the last one.
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isLong(String s) {
		try {
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * "k:v,k:v" 转为Map；某项没有':'或键为空时返回null。
	 */
	public static Map<String, String> parseMapStr(String s) {
		Map<String, String> map = new HashMap<String, String>();
		for (String item : split(s, ",", true)) {
			int pos = item.indexOf(':');
			// A missing colon, or a colon at position 0 (empty key), rejects the whole string with
			// null. Null or empty input gives an empty map.
			if (pos <= 0) {
				return null;
			}
			// The first colon splits, so "u:a:b" maps u to "a:b"; a repeated key keeps its last
			// value.
			map.put(item.substring(0, pos).trim(), item.substring(pos + 1).trim());
		}
		return map;
	}

	/**
	 * 按映射 "原值:新值,原值:新值" 转换取值，映射中没有的原样返回。
	 */
	public static String decode(String value, String mapping) {
		Map<String, String> map = parseMapStr(mapping);
		// Example: decode("1", "1:Yes,0:No") gives "Yes", while "2" or a malformed mapping returns
		// the value unchanged.
		return map != null && map.containsKey(value) ? map.get(value) : value;
	}
}
