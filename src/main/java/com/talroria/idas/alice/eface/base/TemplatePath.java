/*
 * The annotation is kept at runtime so it can be read reflectively from the annotated class. Only
 * value is required, engineName defaults to empty and isCalled defaults to false.
 */
package com.talroria.idas.alice.eface.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模板目录(classpath), 引擎名称(缺省为类名去掉首字母), 是否被调用方(_Send/_Recv, 否则_Req/_Rsp).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TemplatePath {

    String value();

    String engineName() default "";

    boolean isCalled() default false;
}
