package com.talroria.idas.alice.cache.base;

import com.talroria.idas.alice.cache.exception.CacheException;

/**
 * 用于缓存更新的超类接口 
 */
public interface CacheUpdatable<T> {

	
	/**
	 * 更新缓存
	 * @return
	 * 		返回值必须是可序列化的，且最好是不可变的包装对象。
	 */
	T update() throws CacheException;
}
