package com.talroria.idas.alice.cache.base;

import com.talroria.idas.alice.cache.bean.CacheConfigBean;
import com.talroria.idas.alice.cache.exception.CacheConfigException;

import java.util.Collection;

/**
 * 缓存配置提供接口。该方案提供了注入方式。其默认提供了CSV文件的方式。<br/>
 */
public interface CacheConfigProvider {
	/**
	 * 返回所有缓存键值。
	 * 
	 * @return
	 * @throws CacheConfigException
	 *             缓存配置异常
	 */
	Collection<String> getCacheKeys() throws CacheConfigException;

	/**
	 * 返回指定缓存键的配置。
	 * 
	 * @param cacheKey
	 *            缓存键值
	 * @return
	 * @throws CacheConfigException
	 *             缓存配置异常
	 */
	CacheConfigBean getCacheConfig(String cacheKey) throws CacheConfigException;

}
