/*
 * Keeps loaded data in a two-level, softly referenced map and reloads it through per-key updater
 * objects described by a configuration provider. getCache first peeks, and on a miss
 * forceUpdateCache looks up the key's config, finds or builds the updater, runs it under the
 * updater's lock and stores a timestamped CacheBean. updateCache sweeps one cacheKey, evicting
 * entries whose update interval has elapsed or whose notified time has passed, and reports when
 * the next remaining entry falls due. The provider and a background CacheUpdateRunner thread are
 * created together on first use, and shutdown stops that thread.
 */
package com.talroria.idas.alice.cache.impl;

import com.talroria.idas.alice.cache.base.CacheConfigProvider;
import com.talroria.idas.alice.cache.base.CacheMgr;
import com.talroria.idas.alice.cache.base.CacheUpdatable;
import com.talroria.idas.alice.cache.bean.CacheBean;
import com.talroria.idas.alice.cache.bean.CacheConfigBean;
import com.talroria.idas.alice.cache.exception.CacheConfigException;
import com.talroria.idas.alice.cache.exception.CacheException;
import com.talroria.idas.alice.cache.util.CacheUtils;
import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Collections;
import com.talroria.idas.alice.core.lang.Pair;
import com.talroria.idas.alice.core.lang.Strings;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCacheMgr implements CacheMgr {
	private static final String CACHETAG = "缓存";
	private static final String DYNAMIC_PARAMS_SPLITTER = "$";
	/**
	 * FORCED_BYINIT and FORCED_BYCALL only select the wording of the refresh log line in
	 * createNewCacheBean.
	 */
	private static final int FORCED_BYINIT = 1;
	private static final int FORCED_BYCALL = 2;
	
	private final Logger logger = LoggerFactory.getLogger(DefaultCacheMgr.class);
	/**
	 * The outer map is keyed by cacheKey; each value softly references an inner map keyed by
	 * dynKey, which is cacheKey, then $, then the params joined with $. Either level may be
	 * cleared by the garbage collector, and every reader treats a cleared reference as absent.
	 */
	private final ConcurrentHashMap<String, SoftReference<ConcurrentHashMap<String, SoftReference<CacheBean>>>> dataCache = Collections.newConcurrentHashMap();
	/**
	 * Holds one updater instance per cacheKey, softly referenced, so createCacheUpdater recreates
	 * it once it has been collected.
	 */
	private final ConcurrentHashMap<String, SoftReference<CacheUpdatable>> cacheUpdatables = Collections.newConcurrentHashMap();
	/**
	 * Set once under the lock in createConfigProvider; it is volatile so the unlocked first check
	 * sees a fully published value.
	 */
	private volatile CacheConfigProvider cacheConfigProvider;
	private volatile Thread updateThread;
	/**
	 * True from the first createConfigProvider until shutdown.
	 */
	private volatile boolean running;
	
	/**
	 * Any miss runs a load marked as initial, including a cleared reference or a stored null
	 * value, so data that loads as null is reloaded on every call.
	 */
	public <T> T getCache(String cacheKey, String... dynamicParams) throws CacheException {
		Object cachedData = peekCache(cacheKey, dynamicParams);
		return (T) (cachedData == null ? forceUpdateCache(true, cacheKey, dynamicParams) : cachedData);
	}

	/**
	 * Read-only lookup: it never loads and never starts the provider, and it returns null when the
	 * cacheKey has no live map or the dynKey has no live bean.
	 */
	@SuppressWarnings("unchecked")
	public <T> T peekCache(String cacheKey, String... dynamicParams) throws CacheException {
		
		ConcurrentHashMap<String, SoftReference<CacheBean>> subCache = getCacheMap(cacheKey);
		if (subCache == null) {
			return null;
		}
		SoftReference<CacheBean> ref = subCache.get(cacheKey + DYNAMIC_PARAMS_SPLITTER + Strings.join(dynamicParams, DYNAMIC_PARAMS_SPLITTER));
		CacheBean cacheBean = ref == null ? null : ref.get();
		return (T) (cacheBean == null ? null : cacheBean.getCachedData());
	}
	
	private ConcurrentHashMap<String, SoftReference<CacheBean>> getCacheMap(String cacheKey) {
		SoftReference<ConcurrentHashMap<String, SoftReference<CacheBean>>> ref = dataCache.get(cacheKey);
		return ref == null ? null : ref.get();
	}

	/**
	 * Expired or cleared entries are only removed here, not reloaded; the next getCache loads
	 * them. Returns the earliest due time of the remaining entries, or Long.MAX_VALUE when the key
	 * has no live map or nothing is due.
	 */
	public long updateCache(String cacheKey) throws CacheException {
		createConfigProvider();
		ConcurrentHashMap<String, SoftReference<CacheBean>> subCache = getCacheMap(cacheKey);
		if (subCache == null) {
			return Long.MAX_VALUE;
		}
		// A running minimum threaded through isCacheExpired; each live entry can only lower it.
		long nextTime = Long.MAX_VALUE;
		CacheConfigBean cacheConfig = cacheConfigProvider.getCacheConfig(cacheKey);
		ArrayList<String> missedKeys = new ArrayList<String>();
		// Iterating a ConcurrentHashMap while loads put into it does not throw, but entries added
		// during the sweep may or may not be seen.
		for (Map.Entry<String, SoftReference<CacheBean>> entry : subCache.entrySet()) {
			// A cleared soft reference is passed on as a null bean, which counts as expired.
			Pair<Boolean, Long> isExpPair = isCacheExpired(nextTime, entry.getValue() == null ? null : entry.getValue().get(), cacheConfig, entry.getKey());
			if (isExpPair.getFirst()) {
				missedKeys.add(entry.getKey());
			} else {
				nextTime = isExpPair.getSecond();
			}
		}
		for (String dynKey : missedKeys) {
			subCache.remove(dynKey);
		}
		// A sub-map emptied here is dropped, so the next getCache rebuilds it and reloads on demand;
		// one still empty because its first load is running is kept.
		if (subCache.size() == 0 && !missedKeys.isEmpty()) {
			dataCache.remove(cacheKey);
			// Every entry expired here, so nextTime is still Long.MAX_VALUE and the result is now
			// plus the update interval, or a future notified time.
			return computeNextFireTime(nextTime, System.currentTimeMillis(), cacheConfig);
		} else {
			return nextTime;
		}
	}
	
	/**
	 * Drops the whole sub-map; the key's updater in cacheUpdatables stays.
	 */
	public void removeAll(String cacheKey) {
		dataCache.remove(cacheKey);
	}
	
	/**
	 * A missing map or dynKey is a no-op; removing the last entry also drops the sub-map.
	 */
	public void removeCache(String cacheKey, String... dynamicParams) {
		ConcurrentHashMap<String, SoftReference<CacheBean>> subCache = getCacheMap(cacheKey);
		if (subCache != null) {
			subCache.remove(cacheKey + DYNAMIC_PARAMS_SPLITTER + Strings.join(dynamicParams, DYNAMIC_PARAMS_SPLITTER));
			if (subCache.size() == 0) {
				dataCache.remove(cacheKey);
			}
		}
	}
	
	/**
	 * Always reloads and overwrites any live bean; this is logged as an external forced refresh.
	 */
	public <T> T forceUpdateCache(String cacheKey, String... dynamicParams) throws CacheException {
		return (T) this.forceUpdateCache(false, cacheKey, dynamicParams);
	}

	/**
	 * Throws CacheConfigException before anything is stored when the provider has no config for
	 * the key.
	 */
	private Object forceUpdateCache(boolean byInit, String cacheKey, String... dynamicParams) throws CacheException {
		createConfigProvider();
		CacheConfigBean cacheConfig = cacheConfigProvider.getCacheConfig(cacheKey);
		if (cacheConfig == null) {
			throw new CacheConfigException("没有找到缓存配置， CACHEKEY=" + cacheKey);
		}
		ConcurrentHashMap<String, SoftReference<CacheBean>> subCache = getCacheMap(cacheKey);
		CacheBean cacheBean = null;
		String dynKey = cacheKey + DYNAMIC_PARAMS_SPLITTER + Strings.join(dynamicParams, DYNAMIC_PARAMS_SPLITTER);
		if (subCache != null) {
			cacheBean = getCacheBean(subCache, dynKey);
		}
		else {
			subCache = new ConcurrentHashMap<String, SoftReference<CacheBean>>();
			// A live map another thread stored first is kept and written into; a cleared one is
			// replaced by this call's new map.
			subCache = Objects.requireNonNullElse(dataCache.merge(cacheKey, new SoftReference<>(subCache),
					(old, mine) -> old.get() == null ? mine : old).get(), subCache);
		}
		// nextTime starts at Long.MAX_VALUE, and only the loaded data is returned; the computed
		// fire time is discarded here.
		return createNewCacheBean(byInit ? FORCED_BYINIT : FORCED_BYCALL, Long.MAX_VALUE, subCache, cacheConfig,
				createCacheUpdater(cacheKey, cacheBean, cacheConfig, dynamicParams), dynKey, dynamicParams).getFirst();
	}

	private CacheBean getCacheBean(ConcurrentHashMap<String, SoftReference<CacheBean>> subCache, String dynKey) {
		SoftReference<CacheBean> ref = subCache.get(dynKey);
		if (ref == null) {
			return null;
		}
		return ref.get();
	}
	
	/**
	 * Returns true with targetTime unchanged for a missing bean, an elapsed interval, or a passed
	 * notified time newer than the bean. Otherwise it returns false with targetTime lowered to the
	 * bean's next due time. Example: cached at 1000 with interval 500, the bean is expired at time
	 * 1600; at 1200 with target Long.MAX_VALUE the result is 1500, or 1400 if a notified time of
	 * 1400 is still ahead.
	 */
	private Pair<Boolean, Long> isCacheExpired(long targetTime, CacheBean cacheBean, CacheConfigBean useCacheConfig, String dynKey) {
		if (cacheBean == null) {
			return Pair.<Boolean, Long> makePair(true, targetTime);
		}
		long updInterval = CacheUtils.parseFrequency(useCacheConfig.getUpdateFrequency());
		if (updInterval > 0 && System.currentTimeMillis() - cacheBean.getCachedTime() > updInterval) {
			logger.info(CACHETAG + dynKey + "刷新，由刷新频率(" + useCacheConfig.getUpdateFrequency() + ")触发");
			return Pair.<Boolean, Long> makePair(true, targetTime);
		}
		long notifiedTime = CacheUtils.parseNotifiedUpdateTime(useCacheConfig.getNotifiedUpdateTime());
		// A notified time counts only once it has passed, and only against beans cached before it,
		// so each notification forces one reload per entry.
		if (notifiedTime > 0 && notifiedTime > cacheBean.getCachedTime() && notifiedTime < System.currentTimeMillis()) {
			logger.info(CACHETAG + dynKey + "刷新，由通知刷新时间(" + useCacheConfig.getNotifiedUpdateTime() + ")触发");
			return Pair.<Boolean, Long> makePair(true, targetTime);
		}
		targetTime = (updInterval > 0 && (cacheBean.getCachedTime() + updInterval) < targetTime) ? (cacheBean.getCachedTime() + updInterval)
				: targetTime;
		targetTime = (notifiedTime > System.currentTimeMillis() && notifiedTime < targetTime) ?
				notifiedTime : targetTime;
		return Pair.<Boolean, Long> makePair(false, targetTime);
	}

	/**
	 * Reuses the stored updater only while its class name equals the configured one; a changed
	 * class or a collected reference creates and stores a new instance. Instantiation failures are
	 * logged and rethrown as CacheConfigException.
	 */
	private CacheUpdatable createCacheUpdater(String cacheKey, CacheBean cacheBean, CacheConfigBean useCacheConfig, String... dynamicParams)
			throws CacheConfigException {
		SoftReference<CacheUpdatable> ref = cacheUpdatables.get(cacheKey);
		CacheUpdatable cacheupdater = ref == null ? null : ref.get();
		if (cacheupdater == null || !cacheupdater.getClass().getName().equals(useCacheConfig.getCacheUpdatableClass())) {
			try {
				cacheupdater = (CacheUpdatable) Clazz.newInstance(useCacheConfig.getCacheUpdatableClass());
			} catch (Exception e) {
				logger.error("缓存刷新实现类实例化失败", e);
				throw new CacheConfigException("缓存刷新实现类实例化失败", e);
			}
			cacheUpdatables.put(cacheKey, new SoftReference<CacheUpdatable>(cacheupdater));
		}
		// One instance per cacheKey is shared; createNewCacheBean gives it each call's static and
		// dynamic params under its lock.
		return cacheupdater;
	}
	
	/**
	 * Double-checked lazy start: the first caller under this monitor obtains the provider from the
	 * factory and starts one CacheUpdateRunner thread, and later callers return at the unlocked
	 * check.
	 */
	private void createConfigProvider() throws CacheConfigException {
		if (cacheConfigProvider != null) {
			return;
		}
		synchronized (this) {
			if (cacheConfigProvider != null) {
				return;
			}
			cacheConfigProvider = CacheConfigProviderFactory.getInstance();
			updateThread = new Thread(new CacheUpdateRunner(cacheConfigProvider, this));
			updateThread.start();
			running = true;
			
		}
	}
	/**
	 * Loads one entry and returns its data paired with the earlier of nextTime and the new bean's
	 * next fire time.
	 */
	private <T> Pair<T, Long> createNewCacheBean(int forcedBy, long nextTime, ConcurrentHashMap<String, SoftReference<CacheBean>> subCache,
			CacheConfigBean useCacheConfig, CacheUpdatable cacheupdater, String dynKey, String... dynamicParams) throws CacheException {
	
		// An exception from update() propagates and stores nothing; failures while building the
		// bean are only logged, and the data is still returned. Params are set and used under the
		// updater's lock, so a concurrent load of the same cacheKey cannot swap them.
		Object object;
		synchronized (cacheupdater) {
			object = CacheUtils.setObjectParams(useCacheConfig, cacheupdater, dynamicParams).update();
		}
		CacheBean cacheBean = new CacheBean();
		try {
			cacheBean.setCacheConfigBean(useCacheConfig);
			cacheBean.setCachedData(object);
			cacheBean.setCachedTime(System.currentTimeMillis());
			cacheBean.setDynamicParams(dynamicParams);
			nextTime = computeNextFireTime(nextTime, cacheBean.getCachedTime(), useCacheConfig);
			subCache.put(dynKey, new SoftReference<CacheBean>(cacheBean));
			logger.info(new StringBuilder(CACHETAG).append(dynKey).append(
					forcedBy == FORCED_BYCALL ? "外部强制" : forcedBy == FORCED_BYINIT ? "初始强制" : "过期").append("刷新，内容：").append(cacheBean)
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(CACHETAG + dynKey, e);
		}
		return Pair.makePair((T) object, nextTime);
	}

	/**
	 * Returns the lesser of nextFireTime and this entry's due time. The due time is baseTime plus
	 * the interval, replaced outright by a future notified time even when that is later. Example:
	 * base 1000 with interval 500 gives 1500, but with a notified time of 2000 still ahead it
	 * gives 2000.
	 */
	private long computeNextFireTime(long nextFireTime, long baseTime, CacheConfigBean useCacheConfig) {
		long nextUpdTime;
		long updInterval = CacheUtils.parseFrequency(useCacheConfig.getUpdateFrequency());
		if (updInterval > 0) {
			nextUpdTime = baseTime + updInterval;
		} else {
			nextUpdTime = Long.MAX_VALUE;
		}
		long notifyUpdTime = CacheUtils.parseNotifiedUpdateTime(useCacheConfig.getNotifiedUpdateTime());
		if (notifyUpdTime > System.currentTimeMillis()) {
			nextUpdTime = notifyUpdTime;
		}
		return nextUpdTime < nextFireTime ? nextUpdTime : nextFireTime;
	}

	public CacheConfigProvider getCacheConfigProvider() throws CacheConfigException {
		createConfigProvider();
		return cacheConfigProvider;
	}

	/**
	 * Acts only after a start: it clears running, then interrupts the update thread and waits for
	 * it. An interrupt of the caller while waiting is printed and swallowed.
	 */
	public void shutdown() {
		if (updateThread != null && running) {
			running = false;
			try {
				updateThread.interrupt();
				updateThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same lazy start as the first cache call; repeat calls do nothing.
	 */
	public void startup() throws CacheConfigException {
		createConfigProvider();
	}

	public boolean isRunning() {
		return running;
	}
}
