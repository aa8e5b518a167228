/*
 * Static array helpers that treat a null array as empty.
 */
package com.talroria.idas.alice.core.lang;

import java.util.Objects;

public abstract class Arrs {
	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Uses Objects.equals, so a null item matches a null element; with a null array the result is
	 * false.
	 */
	public static <T> boolean contains(T item, T[] array) {
		if (array == null) {
			return false;
		}
		for (T t : array) {
			if (Objects.equals(item, t)) {
				return true;
			}
		}
		return false;
	}
}
