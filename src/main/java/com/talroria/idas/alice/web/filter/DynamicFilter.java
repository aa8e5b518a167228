package com.talroria.idas.alice.web.filter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a javax.servlet.Filter that DynamicChainFilter finds by classpath scan; a higher sort runs first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DynamicFilter {
	/**
	 * Required and without a default: every marked filter must state its place.
	 */
	int sort();
}
