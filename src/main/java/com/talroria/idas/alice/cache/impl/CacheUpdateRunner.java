/*
 * Runs a background loop that refreshes every configured cache key through the CacheMgr. After
 * each pass it sleeps until the earliest next update time any key reports, waiting no longer than
 * the minimum update frequency. It runs until the thread is interrupted; update failures are
 * logged and the loop goes on.
 */
package com.talroria.idas.alice.cache.impl;

import com.talroria.idas.alice.cache.base.CacheConfigProvider;
import com.talroria.idas.alice.cache.base.CacheMgr;
import com.talroria.idas.alice.cache.exception.CacheException;
import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.core.lang.Dates;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存更新线程类
 */
public class CacheUpdateRunner implements Runnable {
	private final Logger logger = LoggerFactory.getLogger(DefaultCacheMgr.class);
	private final CacheConfigProvider cacheConfigProvider;
	private final CacheMgr cacheMgr;

	public CacheUpdateRunner(CacheConfigProvider cacheConfigProvider, CacheMgr cacheMgr) {
		this.cacheConfigProvider = cacheConfigProvider;
		this.cacheMgr = cacheMgr;
	}

	@Override
	public void run() {
		// A setting of zero or less falls back to 300000 ms, which is five minutes.
		int updateFrequency = ConfigMgrFactory.getConfigMgr().getInt("CacheMgrMinUpdateFrequency", 300000);
		if (updateFrequency <= 0) {
			updateFrequency = 300000;
		}
		while (!Thread.currentThread().isInterrupted()) {
			long nextRunTime = System.currentTimeMillis() + updateFrequency;
			try {
				for (String cacheKey : cacheConfigProvider.getCacheKeys()) {
					// One failing key throws out of the for loop, so the keys after it wait for
					// the next pass.
					long updateTime = cacheMgr.updateCache(cacheKey);
					if (updateTime < nextRunTime) {
						nextRunTime = updateTime;
					}
				}
			} catch (CacheException e) {
				logger.error("缓存更新失败", e);
			}
			long sleepTime = nextRunTime - System.currentTimeMillis();
			logger.info("休眠:" + sleepTime + "ms, 下次运行缓存管理器时间" + Dates.format(nextRunTime));
			// When the due time is already past, sleeping is skipped and the next pass starts at
			// once.
			if (sleepTime <= 0) {
				continue;
			}
			try {
				 Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				logger.info("缓存管理器被终止");
				return;
			}
		}
		logger.info("缓存管理器被终止");
	}
}
