package com.talroria.idas.alice.web.freemarker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class of static functions that FtlManager shares with templates under value() (the simple class name when empty).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FtlFunctionTag {
	/**
	 * Runtime retention lets FtlManager read this value by reflection.
	 */
	String value() default "";
}
