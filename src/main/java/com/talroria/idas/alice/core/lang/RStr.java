/*
 * Alias for Strings.alignRight.
 */
package com.talroria.idas.alice.core.lang;

public abstract class RStr {
	public static String alignRight(String s, int width, char pad) {
		return Strings.alignRight(s, width, pad);
	}
}
