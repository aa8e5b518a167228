package com.talroria.idas.alice.config.base;

/**
 * 由配置填充自身的对象。
 */
public interface BeanAppliable {
	/**
	 * @param origin 配置管理器
	 * @param config 含该键的配置
	 * @param key 配置键
	 * @return false 时该对象不用
	 */
	boolean apply(Configurable origin, Configurable config, String key);
}
