package com.talroria.idas.alice.cache.impl;

import com.talroria.idas.alice.cache.base.CacheConfigProvider;
import com.talroria.idas.alice.cache.bean.CacheConfigBean;
import com.talroria.idas.alice.cache.exception.CacheConfigException;
import com.talroria.idas.alice.config.base.ConfigMgr;
import com.talroria.idas.alice.config.impl.ConfigMgrFactory;

import java.util.Collection;

/**
 * CSV配置文件的缓存配置提供类
 */
public class CsvConfigProvider implements CacheConfigProvider {

	private static final String CACHE_MGR_CONFIG_CSV = "CacheMgrConfig.csv";
	private final ConfigMgr configMgr = ConfigMgrFactory.getSimpleConfigMgr();

	@Override
	public synchronized Collection<String> getCacheKeys() throws CacheConfigException {
		return configMgr.getResource(CACHE_MGR_CONFIG_CSV).getConfig().getConfigKeys();

	}

	@Override
	public synchronized CacheConfigBean getCacheConfig(String cacheKey) throws CacheConfigException {
		// The row for cacheKey is bound onto CacheConfigBean, whose apply method maps the columns
		// by position.
		return configMgr.getResource(CACHE_MGR_CONFIG_CSV).getConfig().getObject(cacheKey, CacheConfigBean.class);

	}

}
