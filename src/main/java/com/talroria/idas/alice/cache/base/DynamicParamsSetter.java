/*
 * Lets an implementation receive the dynamic cache parameters as strings.
 */
package com.talroria.idas.alice.cache.base;

/**
 * 动态变量设置接口
 */
public interface DynamicParamsSetter {

	void setDynamicParams(String... params);
}
