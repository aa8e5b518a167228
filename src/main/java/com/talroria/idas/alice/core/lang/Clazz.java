/*
 * Extends ClazzUtils and adds a name-based class loader alias plus a class scan that accepts a
 * Guava Predicate.
 */
package com.talroria.idas.alice.core.lang;

import com.talroria.idas.alice.core.util.ClazzUtils;

import com.google.common.base.Predicate;

/**
 * 类工具，即 ClazzUtils；类扫描另收 Guava 的 Predicate。
 */
public abstract class Clazz extends ClazzUtils {
	public static Class<?> forClass(String className) {
		return loadClass(className);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Class<?>[] getClasses(String path, final Predicate predicate) {
		// Adapts the Guava predicate to the commons-collections Predicate the inherited getClasses
		// expects, delegating each test unchanged.
		return getClasses(path, new org.apache.commons.collections.Predicate() {
			@Override
			public boolean evaluate(Object object) {
				return predicate.apply(object);
			}
		});
	}
}
