/*
 * A single-method callback that takes a String array, so it can be written as a lambda.
 */
package com.talroria.idas.alice.core.util;

/**
 * 配置文件每行拆出的各列的处理。
 */
public interface LineConverter {
	void convert(String[] fields);
}
