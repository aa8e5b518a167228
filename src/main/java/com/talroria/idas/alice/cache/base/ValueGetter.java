package com.talroria.idas.alice.cache.base;

/**
 * 动态参数值获取接口。用于获取缓存管理器中的动态变量的值。
 */
public interface ValueGetter {
	/**
	 * 根据动态参数的名称获取对应的值。该变量的命名是为了区别c标签的变量。动态参数是指可变的缓存管理器配置
	 * 暂定为实现类的初始化参数。如果没用动态参数则不需要调用该获取接口。
	 * 
	 * @param var
	 *            动态参数名称
	 * @return
	 */
	Object getValue(String var);
}
