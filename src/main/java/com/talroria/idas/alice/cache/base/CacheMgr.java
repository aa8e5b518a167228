package com.talroria.idas.alice.cache.base;

import com.talroria.idas.alice.cache.exception.CacheConfigException;
import com.talroria.idas.alice.cache.exception.CacheException;

/**
 * 缓存管理器接口
 */
public interface CacheMgr {

	/**
	 * 启动缓存管理器。
	 * 
	 * @throws CacheConfigException
	 *             缓存配置异常
	 */
	void startup() throws CacheConfigException;

	/**
	 * 关闭缓存管理器
	 */
	void shutdown();

	/**
	 * 缓存管理器是否运行中。
	 * 
	 * @return
	 */
	boolean isRunning();

	/**
	 * 获取缓存。如果缓存不存在，则调用更新一次缓存。
	 * 
	 * @param cacheKey
	 *            缓存键值
	 * @param dynamicParams
	 *            动态参数
	 * @return
	 * @throws CacheException
	 *             缓存异常
	 */
	@SuppressWarnings("unchecked")
	<T> T getCache(String cacheKey, String... dynamicParams)
			throws CacheException;

	/**
	 * 强制更新一次缓存。
	 * 
	 * @param cacheKey
	 *            缓存键值
	 * @param dynamicParams
	 *            动态参数
	 * @return
	 * @throws CacheException
	 *             缓存异常
	 */
	@SuppressWarnings("unchecked")
	<T> T forceUpdateCache(String cacheKey, String... dynamicParams)
			throws CacheException;

	/**
	 * 如果缓存存在，则获取缓存；不存在则返回null。
	 * 
	 * @param cacheKey
	 *            缓存键值
	 * @param dynamicParams
	 *            动态参数
	 * @return
	 * @throws CacheException
	 *             缓存异常
	 */
	@SuppressWarnings("unchecked")
	<T> T peekCache(String cacheKey, String... dynamicParams)
			throws CacheException;

	/**
	 * 更新一次指定键值的缓存
	 * 
	 * @param cacheKey
	 *            缓存键值
	 * @return 下次更新缓存时间
	 * @throws CacheException
	 *             缓存异常
	 * 
	 */
	long updateCache(String cacheKey) throws CacheException;

	/**
	 * 移除指定键值的缓存
	 * 
	 * @param cacheKey
	 *            缓存键值
	 * @param dynamicParams
	 *            动态变量
	 */
	void removeCache(String cacheKey, String... dynamicParams);

	/**
	 * 移除指定键值的所有缓存
	 * 
	 * @param cacheKey
	 *            缓存键值
	 */
	void removeAll(String cacheKey);

	/**
	 * 获取缓存配置提供者。
	 * 
	 * @return 缓存配置提供者
	 */
	CacheConfigProvider getCacheConfigProvider() throws CacheConfigException;

}
