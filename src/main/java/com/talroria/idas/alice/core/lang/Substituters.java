/*
 * Expands ${key} placeholders from a Properties in a single left-to-right scan into a
 * StringBuilder. The caller supplies the mutable stack set, which is shared across the recursion.
 */
package com.talroria.idas.alice.core.lang;

import com.talroria.idas.alice.core.exception.UamException;

import java.util.Properties;
import java.util.Set;

/**
 * 以 props 中的值替换 ${key}；recursive 时替换值中的 ${...} 也展开，stack 记录展开中的键以查出循环引用。
 * 找不到的 ${key} 原样保留。
 */
public abstract class Substituters {
	public static String parse(String value, Properties props, Set<String> stack, boolean recursive) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int start;
		while ((start = value.indexOf("${", from)) >= 0) {
			int end = value.indexOf('}', start + 2);
			// An unclosed "${" ends scanning, and the rest is copied unchanged by the final
			// append.
			if (end < 0) {
				break;
			}
			sb.append(value, from, start);
			String key = value.substring(start + 2, end);
			String replacement = props.getProperty(key);
			if (replacement == null) {
				// Unknown keys are copied back verbatim, braces included.
				sb.append(value, start, end + 1);
			} else {
				// Example: with x = "${x}" and recursive on, the inner call finds x already on the
				// stack and throws. A key already in the caller's stack throws even when recursive
				// is false.
				if (!stack.add(key)) {
					throw new UamException("Circular placeholder reference '" + key + "' in " + value);
				}
				sb.append(recursive ? parse(replacement, props, stack, true) : replacement);
				// Removed after expansion, so "${x}${x}" is not taken for a cycle.
				stack.remove(key);
			}
			from = end + 1;
		}
		sb.append(value.substring(from));
		return sb.toString();
	}
}
