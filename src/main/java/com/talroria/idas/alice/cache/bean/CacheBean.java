/*
 * Holds one cached entry: the configuration that produced it, the dynamic parameters it was built
 * for, the cached data and the time it was cached. The setters and getters store and return the
 * references as given, and toString leaves the cached data out.
 */
package com.talroria.idas.alice.cache.bean;

import java.util.Arrays;

/**
 * 缓存对象包装Bean。
 */
public class CacheBean {

	private CacheConfigBean cacheConfigBean;
	private String[] dynamicParams;
	private Object cachedData;
	private long cachedTime;

	@Override
	public String toString() {
		return "CacheBean [cacheConfigBean=" + cacheConfigBean + ", dynamicParams=" + Arrays.toString(dynamicParams)
				+ ", cachedTime=" + cachedTime + "]";
	}

	public String[] getDynamicParams() {
		return dynamicParams;
	}

	public void setDynamicParams(String[] dynamicParams) {
		this.dynamicParams = dynamicParams;
	}

	public long getCachedTime() {
		return cachedTime;
	}

	public void setCachedTime(long cachedTime) {
		this.cachedTime = cachedTime;
	}

	public Object getCachedData() {
		return cachedData;
	}

	public void setCachedData(Object cachedData) {
		this.cachedData = cachedData;
	}

	public void setCacheConfigBean(CacheConfigBean cacheConfigBean) {
		this.cacheConfigBean = cacheConfigBean;
	}

	public CacheConfigBean getCacheConfigBean() {
		return cacheConfigBean;
	}

}
