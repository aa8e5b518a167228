/*
 * Chooses the cache configuration provider. The class named by the CacheConfigProviderClass
 * setting is created reflectively; when the setting is absent, a CsvConfigProvider is used. Each
 * call builds a new provider.
 */
package com.talroria.idas.alice.cache.impl;

import com.talroria.idas.alice.cache.base.CacheConfigProvider;
import com.talroria.idas.alice.cache.exception.CacheConfigException;
import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.core.lang.Clazz;

/**
 * 缓存配置提供类工厂，用于提供缓存配置提供器。 默认配置为空时使用CSV文件配置。
 */
public class CacheConfigProviderFactory {

	public static CacheConfigProvider getInstance() throws CacheConfigException {

		String className = ConfigMgrFactory.getSimpleConfigMgr()
				.getString("CacheConfigProviderClass");
		CacheConfigProvider provider = null;
		if (className != null) {
			try {
				provider = (CacheConfigProvider) Clazz
						.newInstance(className);
			} catch (Exception e) {
				// Any failure, including a class that is not a CacheConfigProvider, becomes a
				// CacheConfigException that carries the cause.
				throw new CacheConfigException("缓存配置读取类实例化失败！", e);
			}
		} else { // 默认CSV文件格式
			provider = new CsvConfigProvider();
		}
		return provider;
	}
}
