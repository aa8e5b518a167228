/*
 * Factory shortcuts for hash maps, plus building a HashMap from alternating keys and values.
 */
package com.talroria.idas.alice.core.lang;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Collections {
	public static <K, V> Map<K, V> newHashMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> Map<K, V> newHashMap(int initialCapacity) {
		return new HashMap<K, V>(initialCapacity);
	}

	public static <K, V> ConcurrentHashMap<K, V> newConcurrentHashMap() {
		return new ConcurrentHashMap<K, V>();
	}

	/**
	 * 键值交替给出：asMap(k1, v1, k2, v2, ...)。
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> asMap(Object... keyValues) {
		Map<K, V> map = new HashMap<K, V>();
		// The i + 1 bound drops an unpaired trailing key: asMap("a", 1, "b") gives {a=1}. A
		// repeated key keeps its last value. The casts are unchecked, so a wrong type shows up
		// only when an entry is read.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put((K) keyValues[i], (V) keyValues[i + 1]);
		}
		return map;
	}
}
