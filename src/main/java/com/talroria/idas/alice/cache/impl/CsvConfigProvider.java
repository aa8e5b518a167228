package com.talroria.idas.alice.cache.impl;

import com.talroria.idas.alice.cache.base.CacheConfigProvider;
import com.talroria.idas.alice.cache.bean.CacheConfigBean;
import com.talroria.idas.alice.cache.exception.CacheConfigException;
import com.talroria.idas.alice.config.base.ConfigMgr;
import com.talroria.idas.alice.config.bean.ConfigBean;
import com.talroria.idas.alice.config.impl.ConfigMgrFactory;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * CSV配置文件的缓存配置提供类
 */
public class CsvConfigProvider implements CacheConfigProvider {

	private static final String CACHE_MGR_CONFIG_CSV = "CacheMgrConfig.csv";
	private final ConfigMgr configMgr = ConfigMgrFactory.getSimpleConfigMgr();

	@Override
	public synchronized Collection<String> getCacheKeys() throws CacheConfigException {
		// every CacheMgrConfig.csv on the classpath (a caller's and the shipped one) adds its keys
		Collection<String> keys = new LinkedHashSet<>();
		for (ConfigBean bean : configMgr.getResources(CACHE_MGR_CONFIG_CSV)) {
			keys.addAll(bean.getConfig().getConfigKeys());
		}
		return keys;

	}

	@Override
	public synchronized CacheConfigBean getCacheConfig(String cacheKey) throws CacheConfigException {
		// The row for cacheKey is bound onto CacheConfigBean, whose apply method maps the columns
		// by position; the first file that has the key gives the row.
		for (ConfigBean bean : configMgr.getResources(CACHE_MGR_CONFIG_CSV)) {
			CacheConfigBean config = bean.getConfig().getObject(cacheKey, CacheConfigBean.class);
			if (config != null) {
				return config;
			}
		}
		return null;

	}

}
