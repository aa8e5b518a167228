/*
 * Reflective field read and write that turn IllegalAccessException into UamException.
 */
package com.talroria.idas.alice.core.lang;

import com.talroria.idas.alice.core.exception.UamException;

import java.lang.reflect.Field;

public abstract class Fields {
	public static Object getFieldValue(Object target, Field field) {
		try {
			// setAccessible first lets private fields be reached; the flag stays set on the passed
			// Field object.
			field.setAccessible(true);
			return field.get(target);
		} catch (IllegalAccessException e) {
			throw new UamException(e);
		}
	}

	public static void setFieldValue(Object target, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new UamException(e);
		}
	}
}
