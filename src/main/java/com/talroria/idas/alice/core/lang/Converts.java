/*
 * String-to-type conversion delegated to commons-beanutils ConvertUtils.
 */
package com.talroria.idas.alice.core.lang;

import org.apache.commons.beanutils.ConvertUtils;

public abstract class Converts {
	public static Object convert(String value, Class<?> type) {
		return ConvertUtils.convert(value, type);
	}
}
