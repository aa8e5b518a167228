/*
 * Hook applied to a fetched value; it also receives the owning configuration for context.
 */
package com.talroria.idas.alice.config.base;

/**
 * 取出的配置值在返回前的处理（解密、替换占位符）。
 */
public interface ConfigValueFilter {
	String filter(Configurable configurable, String value);
}
