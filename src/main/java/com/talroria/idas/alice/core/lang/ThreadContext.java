/*
 * Per-thread key/value store. Each thread lazily gets its own HashMap on first access, and entries
 * stay until removed, including on pooled threads.
 */
package com.talroria.idas.alice.core.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程的上下文取值。
 */
public abstract class ThreadContext {
	private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

	public static Object get(String key) {
		return CONTEXT.get().get(key);
	}

	public static void put(String key, Object value) {
		CONTEXT.get().put(key, value);
	}

	public static Object remove(String key) {
		return CONTEXT.get().remove(key);
	}
}
