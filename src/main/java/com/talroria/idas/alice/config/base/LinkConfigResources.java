/*
 * Runtime-visible, type-level annotation that ties a configuration format class to its resources
 * by file extension, optionally with a pattern.
 */
package com.talroria.idas.alice.config.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置格式所对应的资源：配置目录下该扩展名的文件，或 matches 给出的类路径模式。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LinkConfigResources {
	String extension();

	/**
	 * Empty by default, meaning no classpath pattern is given.
	 */
	String matches() default "";
}
